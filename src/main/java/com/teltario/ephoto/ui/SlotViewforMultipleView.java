package com.teltario.ephoto.ui;

public class SlotViewforMultipleView extends GLView {
}
