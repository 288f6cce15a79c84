package com.teltario.ephoto.app;

public class MultipleDataAdapter {
}
