package unnamed;

/**
 * Made once by the HUD; nothing else of it is used.
 */
public final class Tracker {
}
