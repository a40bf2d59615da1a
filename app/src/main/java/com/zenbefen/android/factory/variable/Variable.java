package com.zenbefen.android.factory.variable;

/** Screen density and size in pixels, set when a factory screen starts. */
public class Variable {
    public static float DESITY = 1;
    public static int WIDTH;
    public static int HEIGHT;
}
