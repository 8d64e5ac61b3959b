package unnamed;

/**
 * Sine and cosine scaled by a radius and rounded to the nearest int. Angles are in 1024 units to a
 * full turn, so 256 is 90 degrees; the sines of one quarter turn are kept in a table and give the
 * other three quarters.
 */
final class TrigTable {
    private static final int[] SINES = new int[257];

    static {
        // Sines of 0 to 256 units, scaled by 65536.
        for (int angle = 0; angle <= 256; ++angle) {
            SINES[angle] = (int) Math.floor(Math.sin(angle * Math.PI / 512) * 65536 + 0.5);
        }
    }

    static int scaledSin(final int radius, final int angle) {
        final int turnAngle = angle & 1023;
        final int sine;
        if (turnAngle <= 256) {
            sine = SINES[turnAngle];
        } else if (turnAngle <= 512) {
            sine = SINES[512 - turnAngle];
        } else if (turnAngle <= 768) {
            sine = -SINES[turnAngle - 512];
        } else {
            sine = -SINES[1024 - turnAngle];
        }
        return (int) ((radius * (long) sine + 32768L) >> 16);
    }

    static int scaledCos(final int radius, final int angle) {
        return scaledSin(radius, angle + 256);
    }
}
