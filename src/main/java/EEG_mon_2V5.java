/*
 * Turns a mono audio line-in, or serial or test bytes, into a live EEG-style display of the
 * waveform, its spectrum and six frequency-band averages. Each frame, draw() clears and paints the
 * panels, refills timeSignal from the chosen source and runs the FFT on the line-in mix. It then
 * plots the waveform and spectrum bars and draws running band averages as ellipses. The order
 * matters: draw() resets both bad-data flags, drawSignalData sets absoluteBadDataFlag and
 * recomputes timeDomainAverage, and the cutoff loop uses that average to set averageBadDataFlag.
 * displayFreqAverages then reads both flags to decide whether this frame enters the averages ring
 * indexed by counter. setup() must create the line-in and FFT before the first frame.
 */
import ddf.minim.AudioSource;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;
import ddf.minim.effects.BandPass;
import ddf.minim.effects.LowPassFS;
import ddf.minim.effects.LowPassSP;
import ddf.minim.effects.NotchFilter;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

public class EEG_mon_2V5 extends PApplet {

	PFont font;
	PFont portsFont;
	// /////////////////////////////////////////////////////////////////////////////////
	// GLOBAL CONSTANTS
	// /////////////////////////////////////////////////////////////////////////////////
	// colors
	// ------------------------------------------------------------------------------------------
	int white = color(255, 255, 255);
	int beige = color(230, 230, 200);
	int red = color(250, 0, 0);
	int green = color(200, 200, 100);
	int blue = color(50, 50, 100);
	int black = color(0, 0, 0);
	int grey = color(140, 140, 160);
	int colorGradient0 = color(150, 50, 50);
	int colorGradient1 = color(0, 200, 0);
	/**
	 * Multiplies each sample into pixels for the waveform plot, so a sample of 0.5 sits 50 px from
	 * the centre line.
	 */
	float timeScale = 100;
	static float normalScale = 50, alphaScale = 100;
	/**
	 * Common factor applied to every band average after its per-band entry in scaling.
	 */
	static int freqAvgScale = 50;
	/**
	 * Band limits in Hz shared by the band-pass filters, the band averages and the spectrum
	 * colouring, so the alpha band is 10 to 14 Hz.
	 */
	static int alphaCenter = 12, alphaBandwidth = 2;
	static int betaCenter = 24, betaBandwidth = 2;
	// ------------------------------------------------------------------------------------------
	// Minim objects
	// ------------------------------------------------------------------------------------------
	Minim minim;

	// ------------------------------------------------------------------------------------------
	// Subplot positions
	// ------------------------------------------------------------------------------------------
	int PulseWindowX0 = 50, PulseWindowY0 = 325, PulseWindowWidth = 750,
			PulseWindowHeight = 525;
	int FFTWindowX0 = 800, FFTWindowY0 = 25, FFTWindowWidth = 950,
			FFTWindowHeight = 525;
	int BPMWindowX0 = 50, BPMWindowY0 = 25, BPMWindowWidth = 700,
			BPMWindowHeight = 250;

	// ------------------------------------------------------------------------------------------
	// data arrays, buffers and windows
	// ------------------------------------------------------------------------------------------
	final int timeLength = 32768;
	/**
	 * Sample buffer read through getData. Buffered audio overwrites all of it each frame, while
	 * serial and test data push one new sample in at the end per shift.
	 */
	float[] timeSignal = new float[timeLength];
	FFT fft;
	NotchFilter notch;
	LowPassSP lpSP;
	LowPassFS lpFS;
	BandPass betaFilter;
	BandPass alphaFilter;
	int windowLength, windowHeight, FFTheight, FFTpos = 300;
	/**
	 * One multiplier per band, in the order of the six bands in displayFreqAverages.
	 */
	float[] scaling = { 0.2f, 0.125f, 0.375f, 0.6f, 0.9f, 0.8f };
	int FFTrectWidth = 5; // for displaying spectrum
	/**
	 * Approximate Hz per FFT bin, used to turn band limits in Hz into bin indices when colouring
	 * the spectrum.
	 */
	float scaleFreq = 1.35f;

	// ------------------------------------------------------------------------------------------
	// variables for cutoff setting
	// ------------------------------------------------------------------------------------------
	float timeDomainAverage = 10;
	int cutoffHeight = 200; // height cutoff
	float absoluteCutoff = 1.5f; // data absolute cutoff

	// ------------------------------------------------------------------------------------------
	// flags
	// ------------------------------------------------------------------------------------------

	boolean absoluteBadDataFlag;
	boolean averageBadDataFlag;

	// ------------------------------------------------------------------------------------------
	// frequency bin averaging
	// ------------------------------------------------------------------------------------------

	float[][] averages;
	/**
	 * averages holds the last averageLength accepted values per band, and counter, bumped once per
	 * frame, picks the slot to overwrite.
	 */
	int averageLength = 200, averageBins = 6, counter = 0;

	// ------------------------------------------------------------------------------------------
	// other global
	// ------------------------------------------------------------------------------------------

	final int INPUT_FROM_RAW_AUDIO = 0;
	final int INPUT_FROM_BUFFERED_AUDIO = 1;
	final int INPUT_FROM_SERIAL_PORT = 2;
	final int INPUT_FROM_TEST_DATA = 3;
	/**
	 * Chooses the data path. Buffered audio is copied into timeSignal, raw audio is read straight
	 * from the line-in, serial data arrives through serialEvent, and test data is generated in
	 * draw().
	 */
	int readDataFrom = INPUT_FROM_BUFFERED_AUDIO;
	int serialPortID = 0; // index into the serial port list that setup() prints
	/**
	 * When true, setup switches on Minim's debug output.
	 */
	boolean debugTraces = false;
	final int NUM_CHANNELS = 1;
	AudioSource in;

	public void settings() {
		size(1000, 550);
	}

	public void setup() {

		// The window width doubles as the number of samples plotted and the divisor getData maps
		// indices against.
		windowLength = width;

		windowHeight = height;
		print("window width: ");
		println(width);
		print("window hight ");
		println(height);
		rectMode(CORNERS);

		// here how highly rect will be positioned
		// in FFT part
		FFTheight = windowHeight - FFTpos;

		background(100);
		font = loadFont("Arial-BoldMT-24.vlw");
		textFont(font);

		// frequency bin averaging
		averages = new float[averageBins][averageLength];
		for (int i = 0; i < averageBins; i++) {
			for (int j = 0; j < averageLength; j++) {
				// Seeding every slot with 200 makes the running mean start at 200 rather than 0.
				// Once 200 good frames are written, the seed is fully flushed.
				averages[i][j] = 200;
			}
		}

		minim = new Minim(this);

		if (debugTraces) {
			minim.debugOn();
		}

		notch = new NotchFilter(50, 10, 32768);
		lpSP = new LowPassSP(40, 32768);
		lpFS = new LowPassFS(60, 32768);

		// Centre and width are divided by scaleFreq, so the beta filter sits near 24 / 1.35 ≈ 17.8
		// Hz with about 1.5 Hz bandwidth.
		betaFilter = new BandPass(betaCenter / scaleFreq, betaBandwidth / scaleFreq,
				32768);
		alphaFilter = new BandPass(alphaCenter / scaleFreq, alphaBandwidth
				/ scaleFreq, 32768);

		for (int i = 0; i < timeLength; i++) {
			// Starts the buffer as a ramp 0, 1, 2, and so on. Test or serial data shifts it out
			// one sample at a time.
			timeSignal[i] = i;
		}

		if (readDataFrom == INPUT_FROM_SERIAL_PORT) {
			String[] ports = Serial.list();
			println("Available serial ports:");
			for (int i = 0; i < ports.length; i++) {
				println(i + " : " + ports[i]);
			}
			// serialEvent() is called with the bytes of this port
			new Serial(this, ports[serialPortID]);
		}

		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();

		println("Available mixers:");
		for (int i = 0; i < mixerInfo.length; i++) {
			println(i + " : " + mixerInfo[i].getName());
		}

		// Index into the list printed above. On a machine with fewer mixers Minim's default
		// line-in is used.
		int mixerID = 3;
		// The guard keeps AudioSystem from being given an index past the end of the list.
		if (mixerID < mixerInfo.length) {
			Mixer mixer = AudioSystem.getMixer(mixerInfo[mixerID]);
			minim.setInputMixer(mixer);
		}

		in = minim.getLineIn(Minim.MONO, 32768);

		// no line in available
		if (in == null) {
			// return stops setup before the FFT is built from a null line-in.
			exit();
			return;
		}

		// The FFT size equals the line-in buffer, here 32768 samples. Bin width is sampleRate /
		// bufferSize, for example 44100 / 32768 ≈ 1.35 Hz, which scaleFreq mirrors.
		fft = new FFT(in.bufferSize(), in.sampleRate());
		print("fft.specSize()): ");
		println(fft.specSize());
		print("in.bufferSize: ");
		println(in.bufferSize());
		print("in.sampleRate: ");
		println(in.sampleRate());
		print("fft.getBandWidth: ");
		println(fft.getBandWidth());
	}

	// ---------------------------------------------------------
	// main draw loop
	// ---------------------------------------------------------
	public void draw() {
		setSubplots();
		switch (readDataFrom) {
		// Serial mode takes the default branch because its samples are pushed by serialEvent. Raw
		// audio needs no copy because getData reads the line-in directly.
		case INPUT_FROM_BUFFERED_AUDIO:
			fillTimeSignalWithAudioData();
			break;
		case INPUT_FROM_TEST_DATA:
			// Falls through into the raw-audio case, which only breaks.
			fillTimeSignalWithTestData();
		case INPUT_FROM_RAW_AUDIO:
			break;
		default:
			break;
		}

		// Both flags are cleared every frame, so a bad frame only blocks its own write into
		// averages.
		absoluteBadDataFlag = false;
		averageBadDataFlag = false;

		// The spectrum is always taken from the line-in mix, whatever readDataFrom selects. It
		// must run before drawSignalData, which reads fft.getBand.
		fft.forward(in.mix);
		drawSignalData();

		// data cutoff loop
		for (int i = 0; i < windowLength - 1; i++) {
			// Flags the frame if any sample exceeds four times the mean absolute amplitude from
			// drawSignalData. A mean of 0.05 gives a limit of 0.2. This loop must follow
			// drawSignalData, which recomputes that mean.
			if (abs(getData(i + 1, windowLength)) > timeDomainAverage * 4) {
				averageBadDataFlag = true;
			}
		}

		displayText();
		displayFreqAverages();

		counter++;
	}

	// ------------------------------------------------------------------------------------------
	// populates the time signal with data from the line in
	// ------------------------------------------------------------------------------------------

	public void fillTimeSignalWithAudioData() {
		for (int i = 0; i < timeLength; i++) {
			// Integer arithmetic spreads the line-in buffer over timeSignal. With a 32768-sample
			// buffer the offset equals i. With a 1024-sample buffer, each line-in sample would
			// fill 32 consecutive slots.
			int waveOffset = round(i * in.bufferSize() / timeLength);
			timeSignal[i] = in.left.get(waveOffset);
		}
	}

	// ------------------------------------------------------------------------------------------
	// inserts a single test vector for debugging
	// ------------------------------------------------------------------------------------------
	public void fillTimeSignalWithTestData() {
		shiftNtimes(timeSignal, 1);
		// Appends one sample per frame, a sawtooth rising from 0 to 1 over 256 frames before
		// wrapping.
		timeSignal[timeLength - 1] = (counter & 0xFF) / 255.0f;
	}

	// ------------------------------------------------------------------------------------------
	// returns data from input source, used for abstracting between serial port
	// and
	// audio line in
	// ------------------------------------------------------------------------------------------

	public float getData(int index, int indexLimit) {
		switch (readDataFrom) {
		case INPUT_FROM_RAW_AUDIO:
			// Scales index from the range 0 to indexLimit onto the line-in buffer. For index 500,
			// limit 1000 and buffer 32768, this gives 16384000 / 1000 = 16384.
			int remappedIndex = round(index * in.bufferSize() / indexLimit);

			return in.left.get(remappedIndex);
		case INPUT_FROM_BUFFERED_AUDIO:
		case INPUT_FROM_SERIAL_PORT:
		case INPUT_FROM_TEST_DATA:
			// The same proportional mapping onto timeSignal. The largest index draw() passes, 999
			// of 1000, maps to 32735, which stays inside the buffer.
			remappedIndex = round(index * timeLength / indexLimit);
			return timeSignal[remappedIndex];
		default:
			return 0;
		}
	}

	// add new data from the serial port on the timeSignal
	public void serialEvent(Serial port) {
		// Drains every byte already received in one call. Each byte from 0 to 255 becomes a sample
		// from 0 to 1, newest at the end of timeSignal.
		while (port.available() > 0) {
			if (readDataFrom == INPUT_FROM_SERIAL_PORT) {
				shiftNtimes(timeSignal, 1);
				timeSignal[timeLength - 1] = (port.read() / 255.0f);
			}
		}
	}

	// ---------------------------------------------------------
	// shifts the elements of myArray (of length timeLength)
	// one place towards the start, numShifts times, zeroing
	// the last element after each shift
	// ---------------------------------------------------------
	public void shiftNtimes(float[] myArray, int numShifts) {
		// Each shift copies timeLength - 1 elements, so one new serial byte costs 32767 moves.
		int timesShifted = 0;
		while (timesShifted < numShifts) {
			for (int i = 0; i < NUM_CHANNELS; i++) {
				for (int j = 0; j < timeLength - 1; j++) {
					myArray[j] = myArray[j + 1];
				}
				myArray[timeLength - 1] = 0; // in case elements themselves
				// represent data going in
				// non-unity steps
				timesShifted++;
			}
		}
	}

	public void stop() {
		// Closes the line-in before stopping Minim, then lets PApplet finish its own shutdown.
		in.close();
		minim.stop();

		super.stop();
	}

	public void displayFreqAverages() {
		int grid_Y0 = 150;
		// grid
		stroke(green);

		for (int y = -125; y <= 125; y += 25) {
			line(50, grid_Y0 + y, 751,
					grid_Y0 + y);
		}

		// freq averages
		for (int i = 0; i < averageBins; i++) {
			float avg = 0;
			int lowFreq = 0;
			int hiFreq = 0;
			if (i == 0) {
				lowFreq = 0;
				hiFreq = 3;
				fill(0, 0, 200);
				stroke(0, 0, 200);
			}
			if (i == 1) {
				lowFreq = 3;
				hiFreq = 7;
				fill(0, 100, 200);
				stroke(0, 100, 200);
			}
			if (i == 2) {
				lowFreq = alphaCenter - alphaBandwidth;
				hiFreq = alphaCenter + alphaBandwidth;
				fill(100, 100, 200);
				stroke(100, 100, 200);
			}
			if (i == 3) {
				lowFreq = 12;
				hiFreq = 15;
				fill(200, 100, 100);
				stroke(200, 100, 100);
			}
			if (i == 4) {
				lowFreq = betaCenter - betaBandwidth;
				hiFreq = betaCenter + betaBandwidth;
				fill(200, 100, 0);
				stroke(200, 100, 0);
			}
			if (i == 5) {
				lowFreq = 20;
				hiFreq = 30;
				fill(200, 0, 0);
				stroke(200, 0, 0);
			}
			// freqToIndex already divides by the bin width, which scaleFreq stands for
			int lowBound = fft.freqToIndex(lowFreq);
			// Each limit maps to the nearest bin. At about 1.35 Hz per bin, the alpha limits of 10
			// and 14 Hz become bins 7 and 10, so four bins are averaged.
			int hiBound = fft.freqToIndex(hiFreq);

			for (int j = lowBound; j <= hiBound; j++) {
				avg += fft.getBand(j);
			}
			// Both ends are inclusive, hence the + 1.
			avg /= hiBound - lowBound + 1;
			// scalling to the same scale; for the alpha band that is 0.375 * 50 = 18.75
			avg *= scaling[i] * freqAvgScale;

			// fill the averages array, skipping frames flagged as bad data
			if (!absoluteBadDataFlag && !averageBadDataFlag) {
				// On a flagged frame this slot keeps its older value, so bad data neither enters
				// the mean nor zeroes it.
				averages[i][counter % averageLength] = avg;
			}

			// calculate running average
			float sum = 0;
			for (int k = 0; k < averageLength; k++) {
				sum += averages[i][k];
			}

			sum /= averageLength;
			noStroke();

			int maxHeight = 250;

			int y0_pos = 150;

			// Ellipse height is sum / 50 and width sum / 200, so a mean of 5000 draws 25 by 100
			// px. From 250 px of height upwards, the size is fixed at 62 by 250.
			if (sum / 50 < maxHeight) {
				// Columns are 700 / 6 px apart in integer steps, giving centres at 110, 226, 343,
				// 460, 576 and 693, under the labels from displayText.
				ellipse(110 + i * (width - 300) / 6, y0_pos, sum / 200,
						sum / 50);
			} else {
				ellipse(110 + i * (width - 300) / 6, y0_pos, maxHeight / 4,
						maxHeight);
			}
		}
	}

	public void drawSignalData() {
		timeDomainAverage = 0;
		// data display loop
		for (int i = 0; i < windowLength - 301; i++) {
			float dataValue = getData(i, windowLength);
			float nextValue = getData(i + 1, windowLength);

			// absolute cutoff control
			stroke(red);
			// timeScale / normalScale is 2, so the frame is marked clipped when both the plotted
			// sample and the matching line-in sample exceed 0.475. The line-in index steps by
			// 32768 / 1000 = 32 per column.
			if (abs(dataValue) * timeScale / normalScale > 0.95f
					&& abs(in.mix.get(i
							* round(in.bufferSize() / windowLength)))
							* timeScale / normalScale > 0.95f) {
				absoluteBadDataFlag = true;
				fill(250, 250, 250);
				stroke(150, 150, 150);
			}

			// grid
			int grid_Y0 = 425;
			stroke(black);
			for (int y = -75; y <= 75; y += 25) {
				line(i + 50, grid_Y0 + y, i
						+ 51, grid_Y0 + y);
			}

			// data
			stroke(red);
			int sig_Y0 = 425;
			// Screen y grows downward, so positive samples are drawn below the centre line at y
			// 425.
			line(i + 50, sig_Y0 + dataValue
					* timeScale, i + 51,
					sig_Y0 + nextValue * timeScale);

			// calculate time domain average and deviation
			timeDomainAverage += abs(dataValue);

			// Only bins 0 to 99 get spectrum bars, since (1000 - 800) / 2 = 100.
			if (i < (windowLength - 800) / 2) {
				// Each range converts band limits in Hz to bins with scaleFreq. For example, delta
				// covers bins 0 to 2 and alpha bins 7 to 10. A bin that no range covers, such as
				// 23, keeps the previous bin's colours.
				if (i <= round(3 / scaleFreq)) {
					fill(0, 0, 250);
					stroke(25, 0, 225);
				}

				if (i >= round(4 / scaleFreq)
						&& i <= round((alphaCenter - alphaBandwidth) / scaleFreq) - 1) {
					fill(50, 0, 200);
					stroke(75, 0, 175);
				}

				if (i >= round((alphaCenter - alphaBandwidth) / scaleFreq)
						&& i <= round((alphaCenter + alphaBandwidth) / scaleFreq)) {
					fill(100, 0, 150);
					stroke(125, 0, 125);
				}

				if (i >= round((alphaCenter + alphaBandwidth) / scaleFreq) + 1
						&& i <= round((betaCenter - betaBandwidth) / scaleFreq) - 1) {
					fill(150, 0, 100);
					stroke(175, 0, 75);
				}

				if (i >= round((betaCenter - betaBandwidth) / scaleFreq)
						&& i <= round((betaCenter + betaBandwidth) / scaleFreq)) {
					fill(200, 0, 50);
					stroke(225, 0, 25);
				}

				if (i >= round((betaCenter + betaBandwidth) / scaleFreq) + 1
						&& i <= round(30 / scaleFreq)) {
					fill(250, 0, 0);
					stroke(255, 0, 10);
				}

				if (i >= round(32 / scaleFreq)) {
					fill(240, 240, 240);
					stroke(200, 200, 200);
				}

				// Bins 37 and 74 are roughly 50 and 100 Hz, and are painted green to match the Hz
				// labels in displayText.
				if (i == round(50 / scaleFreq)) {
					fill(0, 200, 0);
					stroke(0, 150, 0);
				}

				if (i == round(100 / scaleFreq)) {
					fill(0, 200, 0);
					stroke(0, 150, 0);
				}

				if (i == round(150 / scaleFreq)) {
					fill(0, 200, 0);
					stroke(0, 150, 0);
				}

				if (fft.getBand(i) / 30 < 100) {
					// rectMode is CORNERS, so bin i is a 5 px tall bar stacked upward from y 525,
					// extending right from x 800 by magnitude / 30.
					rect(FFTWindowX0, FFTWindowHeight - FFTrectWidth * i,
							FFTWindowX0 + fft.getBand(i) / 30,
							FFTWindowHeight - FFTrectWidth * (i + 1));
				} else {
					// A magnitude of 3000 or more draws a fixed 148 px bar.
					rect(FFTWindowX0, FFTWindowHeight - FFTrectWidth * i,
							FFTWindowX0 + 148, FFTWindowHeight - FFTrectWidth
									* (i + 1));
				}
			}
		}
		// Divides by the same 699 columns summed above, giving the mean absolute amplitude the
		// cutoff loop in draw() needs.
		timeDomainAverage /= windowLength - 301;
	}

	// ------------------------------------------------------------------------------------------
	// subplots for the data
	// ------------------------------------------------------------------------------------------
	public void setSubplots() {
		// Repainting the background each frame erases the previous frame's plots.
		background(10, 30, 150);

		noStroke();
		// window for sensor reading
		// ----------------------------------------------------------------------------------------------------
		fill(beige);
		// Under CORNERS mode the Width and Height fields act as far corner coordinates, so this
		// panel spans (50,325) to (750,525).
		rect(PulseWindowX0, PulseWindowY0, PulseWindowWidth, PulseWindowHeight);

		// window for FFT
		// ----------------------------------------------------------------------------------------------------
		fill(beige);
		rect(FFTWindowX0, FFTWindowY0, FFTWindowWidth, FFTWindowHeight);

		// gradient window behind the band averages
		// ----------------------------------------------------------------------------------------------------
		setGradient(BPMWindowX0, BPMWindowY0, BPMWindowWidth, BPMWindowHeight,
				colorGradient0, colorGradient1);

		noStroke();
		fill(white);
	}

	public void setGradient(int x, int y, float w, float h, int c1, int c2) {
		noFill();
		for (int i = y; i <= y + h; i++) {
			// Each pixel row gets a colour proportional to its position. The middle row of 25 to
			// 275, at 150, mixes the two colours half and half.
			float inter = map(i, y, y + h, 0, 1);
			int c = lerpColor(c1, c2, inter);
			stroke(c);
			line(x, i, x + w, i);
		}
	}

	public void keyPressed() {
		if (key == 'w') {
			// The chosen window applies to every later fft.forward call, until 'e' sets no window
			// again.
			fft.window(FFT.HAMMING);
		}

		if (key == 'e') {
			fft.window(FFT.NONE);
		}

		switch (key) {
		case 's':
		case 'S':
			// Processing replaces #### with the frame count, so each save gets its own file.
			saveFrame("EEG_mon_2V5-####.jpg");
			break;

		}
	}

	public void displayText() {
		// LABELS

		// windows lables
		textAlign(CENTER);
		textSize(24);
		text("EEG monitor 2V5", windowLength / 2, 20);

		int x_min = 100;
		int x_delta = 280;
		int y_pos = 300;
		textAlign(CENTER);
		fill(255, 255, 255);
		textSize(12);
		text("delta", x_min, y_pos);
		// Labels sit 120 px apart, from (1000 - 280) / 6, starting at x 100, close to the ellipse
		// centres.
		text("theta", x_min + (width - x_delta) / 6, y_pos);
		text("alpha", x_min + (width - x_delta) / 3, y_pos);
		text("beta I", x_min + (width - x_delta) / 2, y_pos);
		text("beta II", x_min + 2 * (width - x_delta) / 3, y_pos);
		text("beta III", x_min + 5 * (width - x_delta) / 6, y_pos);

		// FFT labels

		text("0 Hz", FFTWindowX0 - 15, FFTWindowHeight + 5);
		// These offsets place the labels near bars 37 and 74, which sit about 5 px per bin above y
		// 525.
		text("50 Hz", FFTWindowX0 - 21, FFTWindowHeight - 183);
		text("100 Hz", FFTWindowX0 - 24, FFTWindowHeight - 368);
	}

	public static void main(
			String passedArgs[]) {
		// Launches the sketch by class name, with any command-line arguments appended.
		String[] appletArgs = new String[] { "EEG_mon_2V5" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
