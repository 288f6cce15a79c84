package com.teltario.ephoto.ui;

public class MultipleView extends SlotViewforMultipleView {
}
