/*
 * Stand-in for a sound device, which these machines lack. It is not part of the game: a silent audio
 * line, used only where no real one opens (without a line MicroEmulator's MIDI player gets no
 * synthesizer and never ends a track). A MixerProvider, registered in stubs/META-INF/services, whose
 * one mixer hands out source lines that take the audio at the rate it would play and drop it. Its
 * getMaxLines is 1, so AudioSystem asks the JDK's own (mixing) devices first.
 */
import java.util.concurrent.locks.LockSupport;
import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDeviceStandIn extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Silent line", "SSF2 stubs", "Drops all audio", "1") {};
	static final Line.Info[] NONE = {}, SOURCE = { new DataLine.Info(SourceDataLine.class, null) };

	public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { INFO }; }

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException("not this provider's mixer: " + info);
		return new Device();
	}

	/** Controls and listeners, which neither the mixer nor its lines have. */
	abstract static class Plain implements Line {
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type type) { return false; }
		public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}

	static class Device extends Plain implements Mixer {
		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public void open() {}
		public void close() {}
		public boolean isOpen() { return true; }
		public boolean isLineSupported(Line.Info info) { return info.getLineClass() == SourceDataLine.class; }
		public Line.Info[] getSourceLineInfo() { return SOURCE; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? SOURCE : NONE; }
		public Line.Info[] getTargetLineInfo() { return NONE; }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return NONE; }
		public int getMaxLines(Line.Info info) { return 1; }
		public Line[] getSourceLines() { return new Line[0]; } // not kept
		public Line[] getTargetLines() { return new Line[0]; }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no sync"); }
		public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no sync"); }
		public Line getLine(Line.Info info) {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("no line " + info);
			return new Silent();
		}
	}

	static class Silent extends Plain implements SourceDataLine {
		AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		int bufferSize;
		long frames; // written so far
		boolean open, running;
		public void open(AudioFormat f, int size) { format = f; bufferSize = size; open = true; }
		public void open(AudioFormat f) { open(f, f.getFrameSize() * (int) f.getFrameRate() / 2); }
		public void open() { open(format); }
		public void close() { open = running = false; }
		public boolean isOpen() { return open; }
		public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, format); }
		public int write(byte[] b, int off, int len) { // blocks for as long as the audio would play
			frames += len / format.getFrameSize();
			LockSupport.parkNanos((long) (len * 1e9 / format.getFrameSize() / format.getFrameRate()));
			return len;
		}
		public void drain() {}
		public void flush() {}
		public void start() { running = true; }
		public void stop() { running = false; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return bufferSize; }
		public int available() { return bufferSize; }
		public int getFramePosition() { return (int) frames; }
		public long getLongFramePosition() { return frames; }
		public long getMicrosecondPosition() { return (long) (frames * 1e6 / format.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
	}
}
