package uk.co.almevel.core.data;

/**
 * Platform-specific services a launcher may hand to the game.
 */
public interface PlatformResolver {
}
