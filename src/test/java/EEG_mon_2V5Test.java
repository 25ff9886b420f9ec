/*
 * JUnit tests that start the EEG_mon_2V5 sketch on a generated WAV and read its fields between
 * frames. A check goes through the checks queue: afterFrame queues a FutureTask and blocks on it,
 * and post(), which start registers with the sketch, runs at most one queued task per frame on the
 * sketch's thread, so fields are read while no frame is being drawn. await repeats such a check
 * once per frame until it holds. Fields such as readDataFrom must be set before start, and stop
 * disposes the sketch after every test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.serial.Serial;

// Runs the sketch in its window, as its main does, on the line-in stand-in of stubs/. Each test
// writes the WAV it plays: 32768 samples, so every buffer Minim reads holds the whole file.
public class EEG_mon_2V5Test {

	/**
	 * At 44100 Hz the 32768 samples last about 0.74 s, and start encodes them as 65536 bytes.
	 */
	static final int N = 32768;
	EEG_mon_2V5 sketch = new EEG_mon_2V5();
	BlockingQueue<FutureTask<?>> checks = new LinkedBlockingQueue<>();
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// called by the sketch after each frame, as a library's post() is
	public void post() {
		// poll does not block, so frames with nothing queued go on; only one task runs per frame,
		// so checks queued together run on successive frames.
		FutureTask<?> check = checks.poll();
		if (check != null) {
			check.run();
		}
	}

	// runs check on the sketch's own thread once the next frame is drawn
	<T> T afterFrame(Callable<T> check) throws Exception {
		FutureTask<T> task = new FutureTask<>(check);
		checks.add(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Each pass costs at least one frame, and one false check may wait up to 30 s in
		// afterFrame before the deadline is looked at.
		while (!afterFrame(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	// the samples as the line-in hands them on: 16 bits, little-endian
	static float[] sine(double hz, double amplitude) {
		float[] wave = new float[N];
		for (int i = 0; i < N; i++) {
			// Rounding to a 16-bit step makes each value exactly what start encodes and the
			// line-in decodes, so tests can compare with a delta of 0; for example, amplitude 0.3
			// at a peak gives round(9830.1) = 9830, then 9830 / 32768.
			wave[i] = Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / 44100)) / 32768f;
		}
		return wave;
	}

	void start(float[] wave) throws Exception {
		byte[] bytes = new byte[2 * N];
		for (int i = 0; i < N; i++) {
			// Multiplying by 32768 undoes the division in sine exactly; the low byte goes first,
			// matching the little-endian signed format declared below.
			int sample = Math.round(wave[i] * 32768);
			bytes[2 * i] = (byte) sample;
			bytes[2 * i + 1] = (byte) (sample >> 8);
		}
		File wav = dir.newFile("in.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes),
				new AudioFormat(44100, 16, 1, true, false), N), AudioFileFormat.Type.WAVE, wav);
		System.setProperty("linein.file", wav.getPath());
		sketch.registerMethod("post", this);
		// The temporary folder is the sketch path, so keySSavesTheFrame finds the saved frame
		// there.
		PApplet.runSketch(new String[] { "--sketch-path=" + dir.getRoot(), "EEG_mon_2V5" }, sketch);
	}

	void awaitLineIn(float[] wave) throws Exception {
		// A later sample is compared, because a sine is 0 at index 0, which would also match a
		// silent buffer.
		await(() -> sketch.in.left.get(N / 4) == wave[N / 4]);
	}

	void press(char key) {
		sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, key));
	}

	@After
	public void stop() {
		sketch.dispose();
	}

	@Test
	public void startReadsTheLineInIntoTimeSignal() throws Exception {
		float[] wave = sine(12, 0.3);
		start(wave);
		awaitLineIn(wave);
		float[] timeSignal = afterFrame(() -> sketch.timeSignal.clone());
		assertArrayEquals(wave, timeSignal, 0);
		// The test expects getData(500, 1000) to give the middle sample, index 16384 = N / 2.
		assertEquals(wave[16384], afterFrame(() -> sketch.getData(500, 1000)), 0);
	}

	@Test
	public void keySSavesTheFrame() throws Exception {
		start(sine(12, 0.3));
		press('s');
		FilenameFilter saved = (d, name) -> name.matches("EEG_mon_2V5-\\d{4}\\.jpg");
		await(() -> dir.getRoot().list(saved).length == 1);
		// A width of 1000 shows the whole window was saved.
		assertEquals(1000, ImageIO.read(dir.getRoot().listFiles(saved)[0]).getWidth());
	}

	@Test
	public void keysWAndEChooseTheWindowOfTheSpectrum() throws Exception {
		// 20.5 bins: with no window its energy leaks far from the peak, with Hamming's much less
		float[] wave = sine(20.5 * 44100 / N, 0.3);
		start(wave);
		awaitLineIn(wave);
		float plain = afterFrame(() -> sketch.fft.getBand(40));
		press('w');
		// One empty check lets a frame pass, so the band read next is taken from a spectrum
		// computed after the key.
		afterFrame(() -> null);
		float hamming = afterFrame(() -> sketch.fft.getBand(40));
		assertTrue(hamming + " against " + plain, hamming < plain / 5);
		press('e');
		afterFrame(() -> null);
		assertEquals(plain, afterFrame(() -> sketch.fft.getBand(40)), plain * 1e-4);
	}

	@Test
	public void frameLouderThanTheCutoffIsLeftOutOfTheAverages() throws Exception {
		float[] wave = sine(12, 0.9);
		start(wave);
		awaitLineIn(wave);
		await(() -> sketch.absoluteBadDataFlag);
		// clone on the outer array alone would share the rows, so copy clones each row.
		float[][] before = afterFrame(() -> copy(sketch.averages));
		int counter = afterFrame(() -> sketch.counter);
		// Over 20 more counts, the averages must still match the copy taken before.
		await(() -> sketch.counter > counter + 20);
		assertTrue(afterFrame(() -> sketch.absoluteBadDataFlag));
		assertTrue(afterFrame(() -> Arrays.deepEquals(before, sketch.averages)));
	}

	@Test
	public void stepUnderFourTimesTheMeanOfTheTraceIsKept() throws Exception {
		// 0.125 over the 699 samples of the trace, then 3.5 times that, under the cutoff, beyond it
		float[] wave = new float[N];
		Arrays.fill(wave, 0.125f);
		Arrays.fill(wave, 3 * N / 4, N, 0.4375f);
		start(wave);
		awaitLineIn(wave);
		assertEquals(0.125f, afterFrame(() -> sketch.timeDomainAverage), 1e-6);
		assertFalse(afterFrame(() -> sketch.averageBadDataFlag));
	}

	static float[][] copy(float[][] rows) {
		float[][] copy = new float[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			copy[i] = rows[i].clone();
		}
		return copy;
	}

	@Test
	public void testDataModePutsTheSawtoothAtTheNewestEnd() throws Exception {
		sketch.readDataFrom = sketch.INPUT_FROM_TEST_DATA;
		start(new float[N]);
		Object[] first = afterFrame(() -> new Object[] { sketch.counter, sketch.timeSignal.clone() });
		Object[] next = afterFrame(() -> new Object[] { sketch.counter, sketch.timeSignal.clone() });
		// The counter rises by the number of samples shifted in between the two frames; the old
		// samples move left by that many.
		int shift = (int) next[0] - (int) first[0];
		float[] before = (float[]) first[1], after = (float[]) next[1];
		assertTrue(shift > 0);
		for (int i = 0; i < N - shift; i++) {
			assertEquals(before[i + shift], after[i], 0);
		}
		for (int k = 0; k < shift; k++) {
			// The newest sample is the counter minus one, taken mod 256 and scaled; for example, a
			// counter of 300 gives (299 & 255) / 255 = 43 / 255.
			assertEquals((((int) next[0] - 1 - k) & 0xFF) / 255f, after[N - 1 - k], 0);
		}
	}

	@Test
	public void alphaWaveRaisesTheAlphaBand() throws Exception {
		float[] wave = sine(11, 0.3);
		start(wave);
		awaitLineIn(wave);
		int counter = afterFrame(() -> sketch.counter);
		// Waiting more than averageLength counts lets every slot of the averages fill with data
		// from the 11 Hz wave.
		await(() -> sketch.counter > counter + sketch.averageLength);
		float[] bands = afterFrame(() -> {
			float[] sums = new float[6];
			for (int i = 0; i < 6; i++) {
				for (float avg : sketch.averages[i]) {
					sums[i] += avg;
				}
			}
			return sums;
		});
		assertTrue(Arrays.toString(bands), bands[2] > bands[3] && bands[2] > bands[0]);
	}

	@Test
	public void fewerThanFourMixersOpenTheDefaultLineIn() throws Exception {
		System.setProperty("linein.mixers", "1");
		try {
			float[] wave = sine(12, 0.3);
			start(wave);
			awaitLineIn(wave);
		} finally {
			// Clearing the property in finally keeps the other tests at four mixers.
			System.clearProperty("linein.mixers");
		}
	}

	@Test
	public void serialBytesLandAtTheNewestEnd() throws Exception {
		File other = new File(dir.getRoot(), "eeg-serial");
		// socat links a pair of connected ptys: the sketch opens /dev/ttyACM99, and the test
		// writes to the other end.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyACM99",
				"pty,raw,echo=0,link=" + other).inheritIO().start();
		try {
			while (!other.exists() || !new File("/dev/ttyACM99").exists()) {
				Thread.sleep(50);
			}
			sketch.readDataFrom = sketch.INPUT_FROM_SERIAL_PORT;
			// indexOf gives -1 when the port is not listed.
			sketch.serialPortID = Arrays.asList(Serial.list()).indexOf("/dev/ttyACM99");
			float[] wave = sine(12, 0.3);
			start(wave);
			awaitLineIn(wave);
			try (FileOutputStream out = new FileOutputStream(other)) {
				out.write(new byte[] { 0, 51, (byte) 255, (byte) 128 });
			}
			float[] expected = { 0, 51 / 255f, 1, 128 / 255f };
			// Each byte is expected as its value / 255, with the last byte written at index N - 1;
			// 255 reads as 1.
			await(() -> Arrays.equals(expected, Arrays.copyOfRange(sketch.timeSignal, N - 4, N)));
		} finally {
			socat.destroy();
		}
	}
}
