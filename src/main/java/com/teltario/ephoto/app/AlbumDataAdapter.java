package com.teltario.ephoto.app;

public class AlbumDataAdapter {
}
