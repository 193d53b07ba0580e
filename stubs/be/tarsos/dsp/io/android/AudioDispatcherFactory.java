/*
 * Stand-in for TarsosDSP's Android part, which no registry serves: the served TarsosDSP core reads
 * the microphone through this class. It opens android.media.AudioRecord (mono, 16 bit PCM) and
 * hands its samples to the core's AudioDispatcher.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

public class AudioDispatcherFactory {

    /**
     * A dispatcher of buffers of audioBufferSize samples, each overlapping the one before by
     * bufferOverlap samples, read from the default microphone. Recording starts here and stops when
     * the dispatcher is stopped.
     */
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, audioBufferSize * 2));
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        record.startRecording();
        return new AudioDispatcher(new AudioRecordInputStream(record, format), audioBufferSize, bufferOverlap);
    }

    /** The recording as a stream of little-endian 16 bit samples. */
    private static class AudioRecordInputStream implements TarsosDSPAudioInputStream {
        private final AudioRecord record;
        private final TarsosDSPAudioFormat format;

        AudioRecordInputStream(AudioRecord record, TarsosDSPAudioFormat format) {
            this.record = record;
            this.format = format;
        }

        @Override
        public long skip(long bytesToSkip) {
            byte[] skipped = new byte[(int) bytesToSkip];
            return Math.max(0, read(skipped, 0, skipped.length));
        }

        @Override
        public int read(byte[] b, int off, int len) {
            int read = record.read(b, off, len);
            return read < 0 ? -1 : read;
        }

        @Override
        public void close() {
            record.stop();
            record.release();
        }

        @Override
        public TarsosDSPAudioFormat getFormat() {
            return format;
        }

        @Override
        public long getFrameLength() {
            return -1;
        }
    }
}
