package de.renrira.beat;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The device's audio effects under Robolectric: it lists an equalizer, a bass boost and a loudness
 * enhancer, and its equalizer (with @Config(shadows = DeviceEffects.DeviceEqualizer.class)) has
 * five bands of -15..15 dB standing at the levels of its preset "Normal".
 */
public final class DeviceEffects {
    static final short[] NORMAL = {300, 0, 0, 0, 300};

    private DeviceEffects() {
    }

    /** Lists the effects, as AudioEffect.queryEffects() of a phone would. */
    static void offer() {
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_EQUALIZER.toString(),
                "ce772f20-847d-11df-bb17-0002a5d5c51b", AudioEffect.EFFECT_INSERT, "Equalizer", "device"));
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_BASS_BOOST.toString(),
                "8631f300-72e2-11df-b57e-0002a5d5c51b", AudioEffect.EFFECT_INSERT, "Bass Boost", "device"));
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER.toString(),
                "fa415329-2034-4bea-b5dc-5b381c8d1e2c", AudioEffect.EFFECT_INSERT, "Loudness Enhancer", "device"));
    }

    /** The equalizer's answers that the app reads before it sets them. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};
        static final String[] PRESETS = {"Classical", "Normal"};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            key.order(ByteOrder.nativeOrder());
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (key.getInt(0)) {
                case 1: // level range
                    value.putShort(0, (short) -1500).putShort(2, (short) 1500);
                    break;
                case 2: // band level
                    value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, NORMAL[key.getInt(4)]);
                    break;
                case 3: // centre frequency in mHz
                    value.putInt(0, CENTRES[key.getInt(4)]);
                    break;
                case 7: // number of presets
                    value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) PRESETS.length);
                    break;
                case 8: // preset name
                    value = ByteBuffer.wrap((PRESETS[key.getInt(4)] + "\0").getBytes());
                    break;
                default:
                    return super.getDefaultParameter(key);
            }
            return Optional.of(value);
        }
    }

    /** A device whose equalizer can't be had. */
    @Implements(Equalizer.class)
    public static class NoEqualizer extends ShadowEqualizer {
        @Implementation
        @Override
        protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
            return AudioEffect.ERROR_NO_INIT;
        }
    }
}
