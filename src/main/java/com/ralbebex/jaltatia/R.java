package com.ralbebex.jaltatia;

public final class R {

    private R() {}
}
