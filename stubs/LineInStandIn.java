// Stand-in for a sound card, for machines that have none. It is not the sound card: it lists
// four mixers, and each hands out a TargetDataLine, the line-in, that plays the WAV file named by
// the system property linein.file, converted to the format asked for, paced at the sample rate in
// real time and starting again at the file's end. With no such file the mixer refuses the line.
// Each also hands out a SourceDataLine, the line-out, that drops what is written to it: without
// one, Minim 2.2.2 starts the thread that reads its input before handing it the input, and now
// and then that thread dies and the input stays silent. Registered with Java Sound through
// META-INF/services, on the tests' classpath only.

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

import org.tritonus.share.sampled.mixer.TBaseDataLine;
import org.tritonus.share.sampled.mixer.TMixer;
import org.tritonus.share.sampled.mixer.TMixerInfo;

public class LineInStandIn extends MixerProvider {

	// any signed PCM: the WAV is converted to what the line is asked for
	static final AudioFormat ANY_PCM = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
			AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
			AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);

	static final Mixer[] mixers = { new CardMixer(0), new CardMixer(1), new CardMixer(2),
			new CardMixer(3) };

	// the first -Dlinein.mixers of them, if that is set, as on a machine with fewer sound cards
	public Mixer.Info[] getMixerInfo() {
		Mixer.Info[] infos = new Mixer.Info[Integer.getInteger("linein.mixers", mixers.length)];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = mixers[i].getMixerInfo();
		}
		return infos;
	}

	public Mixer getMixer(Mixer.Info info) {
		for (Mixer mixer : mixers) {
			if (mixer.getMixerInfo() == info) {
				return mixer;
			}
		}
		throw new IllegalArgumentException("not a sound card stand-in mixer: " + info);
	}

	static class CardMixer extends TMixer {
		CardMixer(int index) {
			super(new TMixerInfo("Sound card stand-in " + index, "stand-in",
					"plays the WAV file of -Dlinein.file", "1"), new Line.Info(Mixer.class),
					List.of(ANY_PCM), List.of(ANY_PCM),
					List.of(new DataLine.Info(SourceDataLine.class, ANY_PCM)),
					List.of(new DataLine.Info(TargetDataLine.class, ANY_PCM)));
		}

		// Java Sound's own matching wants the format spelled out; any one the WAV converts to will do
		public boolean isLineSupported(Line.Info info) {
			return info.getLineClass() == TargetDataLine.class
					|| info.getLineClass() == SourceDataLine.class;
		}

		protected TargetDataLine getTargetDataLine(AudioFormat format, int bufferSize)
				throws LineUnavailableException {
			return new LineIn(this, format);
		}

		protected SourceDataLine getSourceDataLine(AudioFormat format, int bufferSize) {
			return new LineOut(this, format);
		}

		public int getMaxLines(Line.Info info) {
			return AudioSystem.NOT_SPECIFIED;
		}
	}

	static class LineIn extends TBaseDataLine implements TargetDataLine {
		final File file = new File(System.getProperty("linein.file", ""));
		AudioInputStream stream;
		long startNanos, framesRead;

		LineIn(TMixer mixer, AudioFormat format) throws LineUnavailableException {
			super(mixer, new DataLine.Info(TargetDataLine.class, format));
			setFormat(format);
			try {
				stream = rewind();
			} catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
				throw new LineUnavailableException("line-in stand-in: -Dlinein.file='" + file
						+ "' names no WAV that converts to " + format + ": " + e.getMessage());
			}
		}

		AudioInputStream rewind() throws IOException, UnsupportedAudioFileException {
			return AudioSystem.getAudioInputStream(getFormat(),
					AudioSystem.getAudioInputStream(file));
		}

		protected void startImpl() {
			startNanos = System.nanoTime();
			framesRead = 0;
		}

		// blocks until the frames read would have come in through a real line-in
		public int read(byte[] data, int offset, int length) {
			int frameSize = getFormat().getFrameSize();
			// A real TargetDataLine throws IllegalArgumentException for a length that is not a
			// whole number of frames, whereas this one cuts the length down to whole frames.
			length -= length % frameSize;
			try {
				for (int done = 0; done < length;) {
					int n = stream.read(data, offset + done, length - done);
					if (n < 0) {
						stream.close();
						stream = rewind();
					} else {
						done += n;
					}
				}
			} catch (IOException | UnsupportedAudioFileException e) {
				throw new IllegalStateException(e);
			}
			framesRead += length / frameSize;
			long due = startNanos + (long) (framesRead * 1e9 / getFormat().getSampleRate());
			long wait = due - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return length;
		}

		public int available() {
			long captured = (long) ((System.nanoTime() - startNanos) * getFormat().getSampleRate()
					/ 1e9);
			return (int) Math.max(0, Math.min(getBufferSize(),
					(captured - framesRead) * getFormat().getFrameSize()));
		}

		// nothing is held back between reads
		public void drain() {
		}

		/**
		 * flush has an empty body here, whereas a real line discards captured data that has not
		 * been read yet.
		 */
		public void flush() {
		}

		protected void closeImpl() {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	static class LineOut extends TBaseDataLine implements SourceDataLine {
		LineOut(TMixer mixer, AudioFormat format) {
			super(mixer, new DataLine.Info(SourceDataLine.class, format));
		}

		// there is no speaker: what is written is dropped at once
		public int write(byte[] data, int offset, int length) {
			return length;
		}

		/**
		 * A real SourceDataLine reports the free space left in its buffer, whereas this one always
		 * reports the whole buffer, so writers never wait.
		 */
		public int available() {
			return getBufferSize();
		}

		public void drain() {
		}

		public void flush() {
		}
	}
}
