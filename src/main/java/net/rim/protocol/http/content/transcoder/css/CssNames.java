/*
 * Maps CSS property names and keyword values to small int ids and back, using two sorted arrays in
 * which each id is the array index. Lookup by id is a direct index, and lookup by name is a binary
 * search. Both arrays must stay in ascending String order, because binarySearch gives wrong
 * answers on an unsorted array. Inserting a name shifts the id of every name after it, which
 * changes what ids already stored in binary style sheets mean.
 */
package net.rim.protocol.http.content.transcoder.css;

import java.util.Arrays;

/**
 * The ids of the CSS 2.1 properties and keywords in parsed and binary style sheets: each is its
 * index in the alphabetical lists below (azimuth = 0, color = 33; above = 0).
 */
final class CssNames {

    /**
     * Sorted by String.compareTo. '-' sorts before every letter, so "border" precedes
     * "border-bottom", which precedes "border-collapse". An entry added here must go at its sorted
     * position.
     */
    private static final String[] PROPERTIES = {
        "azimuth", "background", "background-attachment", "background-color", "background-image",
        "background-position", "background-repeat", "border", "border-bottom", "border-bottom-color",
        "border-bottom-style", "border-bottom-width", "border-collapse", "border-color", "border-left",
        "border-left-color", "border-left-style", "border-left-width", "border-right", "border-right-color",
        "border-right-style", "border-right-width", "border-spacing", "border-style", "border-top",
        "border-top-color", "border-top-style", "border-top-width", "border-width", "bottom", "caption-side",
        "clear", "clip", "color", "content", "counter-increment", "counter-reset", "cue", "cue-after",
        "cue-before", "cursor", "direction", "display", "elevation", "empty-cells", "float", "font",
        "font-family", "font-size", "font-style", "font-variant", "font-weight", "height", "left",
        "letter-spacing", "line-height", "list-style", "list-style-image", "list-style-position",
        "list-style-type", "margin", "margin-bottom", "margin-left", "margin-right", "margin-top",
        "max-height", "max-width", "min-height", "min-width", "orphans", "outline", "outline-color",
        "outline-style", "outline-width", "overflow", "padding", "padding-bottom", "padding-left",
        "padding-right", "padding-top", "page-break-after", "page-break-before", "page-break-inside",
        "pause", "pause-after", "pause-before", "pitch", "pitch-range", "play-during", "position", "quotes",
        "richness", "right", "speak", "speak-header", "speak-numeral", "speak-punctuation", "speech-rate",
        "stress", "table-layout", "text-align", "text-decoration", "text-indent", "text-transform", "top",
        "unicode-bidi", "vertical-align", "visibility", "voice-family", "volume", "white-space", "widows",
        "width", "word-spacing", "z-index" };

    /**
     * Same ordering rule as PROPERTIES. For example, "decimal" precedes "decimal-leading-zero",
     * and "above" has id 0 while "yellow" has the last id.
     */
    private static final String[] VALUES = {
        "above", "absolute", "always", "aqua", "armenian", "auto", "avoid", "baseline", "below",
        "bidi-override", "black", "blink", "block", "blue", "bold", "bolder", "both", "bottom", "capitalize",
        "caption", "center", "circle", "cjk-ideographic", "collapse", "crosshair", "cursive", "dashed",
        "decimal", "decimal-leading-zero", "default", "disc", "dotted", "double", "e-resize", "embed",
        "fantasy", "fixed", "fuchsia", "georgian", "gray", "green", "groove", "hebrew", "help", "hidden",
        "hide", "hiragana", "hiragana-iroha", "icon", "inherit", "inline", "inline-block", "inline-table",
        "inset", "inside", "invert", "italic", "justify", "katakana", "katakana-iroha", "large", "larger",
        "left", "lighter", "lime", "line-through", "list-item", "lower-alpha", "lower-greek", "lower-latin",
        "lower-roman", "lowercase", "ltr", "maroon", "medium", "menu", "message-box", "middle", "monospace",
        "move", "n-resize", "navy", "ne-resize", "no-repeat", "none", "normal", "nowrap", "nw-resize",
        "oblique", "olive", "outset", "outside", "overline", "pointer", "pre", "pre-line", "pre-wrap",
        "progress", "purple", "red", "relative", "repeat", "repeat-x", "repeat-y", "ridge", "right", "rtl",
        "run-in", "s-resize", "sans-serif", "scroll", "se-resize", "separate", "serif", "show", "silver",
        "small", "small-caps", "small-caption", "smaller", "solid", "square", "static", "status-bar", "sub",
        "super", "sw-resize", "table", "table-caption", "table-cell", "table-column", "table-column-group",
        "table-footer-group", "table-header-group", "table-row", "table-row-group", "teal", "text",
        "text-bottom", "text-top", "thick", "thin", "top", "transparent", "underline", "upper-alpha",
        "upper-latin", "upper-roman", "uppercase", "visible", "w-resize", "wait", "white", "x-large",
        "x-small", "xx-large", "xx-small", "yellow" };

    /**
     * Not instantiable; every lookup is static.
     */
    private CssNames() {
    }

    /**
     * No range check: an id outside the array throws ArrayIndexOutOfBoundsException.
     */
    static String getPropertyName(int id) {
        return PROPERTIES[id];
    }

    /**
     * Same as getPropertyName: no range check.
     */
    static String getValueName(int id) {
        return VALUES[id];
    }

    /** The id of a property name in lower case, or -1. */
    static int getPropertyId(String name) {
        // A miss makes binarySearch return -(insertion point) - 1, which is always negative, so
        // max folds every miss to -1. For example, "color" gives 33 but "colour" gives -1. The
        // search is case sensitive, so "Color" also gives -1.
        return Math.max(-1, Arrays.binarySearch(PROPERTIES, name));
    }

    /** The id of a keyword in lower case, or -1. */
    static int getValueId(String name) {
        // Folds misses to -1 the same way. The match is exact and case sensitive, so "BOLD" gives
        // -1 while "bold" gives its id.
        return Math.max(-1, Arrays.binarySearch(VALUES, name));
    }
}
