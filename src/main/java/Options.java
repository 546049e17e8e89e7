/**
 * Plain settings record; every value starts at zero and subtitles starts false.
 */
public final class Options{
	int musicVolume, sfxVolume;
	int brightness;
	int keyRepeat, language, controlScheme, saveSlot;
	boolean subtitles;
}
