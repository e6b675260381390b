package remoteSystem;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
//$ spielt eine WAV-Datei ab    $
//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$

public class StrippedSound {

	private File file;

	public StrippedSound(File file) {
		this.file = file;
	}

	/**
	 * Starts the sound and returns at once; the clip plays on its own line and closes itself at
	 * the end. A missing file or audio line is printed and nothing is played.
	 */
	public void play() {
		try {
			AudioInputStream ais = AudioSystem.getAudioInputStream(file);
			final Clip clip = AudioSystem.getClip();
			clip.addLineListener(new LineListener() {
				public void update(LineEvent event) {
					if (event.getType() == LineEvent.Type.STOP) {
						clip.close();
					}
				}
			});
			clip.open(ais);
			clip.start();
		} catch (UnsupportedAudioFileException e) {
			System.out.println("Sound nicht abspielbar: " + e);
		} catch (IOException e) {
			System.out.println("Sound-Datei nicht lesbar: " + e);
		} catch (LineUnavailableException e) {
			System.out.println("Keine Audio-Ausgabe: " + e);
		} catch (IllegalArgumentException e) {
			System.out.println("Keine Audio-Ausgabe: " + e);
		}
	}
}
