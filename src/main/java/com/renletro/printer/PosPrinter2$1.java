/*
 * Declares an empty package-private class with no fields, methods or supertype beyond Object.
 */
package com.renletro.printer;

class PosPrinter2$1 {}
