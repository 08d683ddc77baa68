package unnamed;

/**
 * Twelve spacing targets: single edges, start and end, both axes, all sides, and block directions.
 */
public enum SpacingType {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    START,
    END,
    HORIZONTAL,
    VERTICAL,
    ALL,
    BLOCK,
    BLOCK_END,
    BLOCK_START
}
