package game.dominoes.logic.states;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import game.dominoes.interfaces.IDominoGame;
import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.interfaces.SimpleInterface;

import java.util.Random;

/**
 *
 * <p>
 * Objects of this class control the audio FX and music in the game.
 *
 */
public class AudioAppState extends AbstractAppState {

	protected static final String FX_PATH = "Sounds/FX/";
	protected static final String MUSIC_PATH = "Sounds/Music/";
	protected AudioNode tableFxNode;
	protected AudioNode handFxNode;
	protected AudioNode musicNode;
	protected final IGamePreferences gamePreferences;
	protected AssetManager assetManager;
	protected String[] musicFiles;
	protected String[] musicLicenses;
	/**
	 * Stays -1 until the first song is chosen.
	 */
	protected int currentSong = -1;
	protected SimpleInterface songChangeCallback;
	protected float currentTime;
	/**
	 * Seconds of accumulated frame time before the first song starts.
	 */
	protected float delayTime;
	protected boolean started;
	protected Node rootNode;

	public AudioAppState(IGamePreferences preferences) {
		this.gamePreferences = preferences;
		delayTime = 3.0f;
		currentTime = 0.0f;
	}

	/**
	 * Load the asset manager, the song lists and the FX nodes
	 *
	 * @param stateManager
	 * @param app
	 */
	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		super.initialize(stateManager, app);
		this.assetManager = app.getAssetManager();

		// get a list of songs
		musicFiles = (String[]) assetManager.loadAsset(MUSIC_PATH + "collection.list");
		// Read by the same index as musicFiles; getSongData takes the entry for the current song.
		musicLicenses = (String[]) assetManager.loadAsset(MUSIC_PATH + "license.list");
		// The root node has to be set before the FX nodes are built, because initializeFXAudioNode
		// attaches to it. The app must implement IDominoGame.
		rootNode = ((IDominoGame) app).getAppRootNode();
		tableFxNode = initializeFXAudioNode("hit.wav");
		handFxNode = initializeFXAudioNode("hand.wav");
	}

	/**
	 * Starts the music after a delay and picks a new song whenever one stops
	 *
	 * @param tpf
	 */
	@Override
	public void update(float tpf) {

		if (!started) {
			currentTime += tpf;

			if (currentTime > delayTime) {
				started = true;
				createMusicNode();
			}
		} else {
			// Songs do not loop, so a stopped node means the song ended; it is detached and the
			// next one started.
			if (musicNode != null && musicNode.getStatus()
				== AudioSource.Status.Stopped) {
				rootNode.detachChild(musicNode);
				createMusicNode();
			}
		}
	}

	public String getSongData() {
		// '*' in a licence entry marks a line break.
		return musicLicenses[currentSong].replace("*", "\n") + "\n";
	}

	public void setSongChangeCallback(SimpleInterface songChangeCallback) {
		this.songChangeCallback = songChangeCallback;
	}

	public void updateVolumes() {
		musicNode.setVolume(gamePreferences.getVolume());
		tableFxNode.setVolume(gamePreferences.getFxVolume());
		handFxNode.setVolume(gamePreferences.getFxVolume());
	}

	public void playHit(Vector3f position) {

		tableFxNode.setLocalTranslation(position);
		// playInstance lets several hits overlap instead of restarting one sound.
		tableFxNode.playInstance();
	}

	public void playHand(Vector3f position) {
		handFxNode.setLocalTranslation(position);
		handFxNode.playInstance();
	}

	/**
	 * Free up resources
	 */
	@Override
	public void cleanup() {
		super.cleanup();

		if (musicNode != null) {
			rootNode.detachChild(musicNode);
		}

		if (tableFxNode != null) {
			rootNode.detachChild(tableFxNode);
		}

		if (handFxNode != null) {
			rootNode.detachChild(handFxNode);
		}
	}

	protected void createMusicNode() {
		// set music
		String chosenFile;

		// select a song other than the current one and set it as the current song
		int newSong;
		// Rerolls so the same song never plays twice in a row, unless the list holds only one.
		do {
			newSong = new Random().nextInt(musicFiles.length);
		} while (currentSong == newSong && musicFiles.length > 1);
		currentSong = newSong;

		chosenFile = musicFiles[newSong];

		musicNode = new AudioNode(assetManager, MUSIC_PATH + chosenFile, true);
		// Must not loop, otherwise update never sees Stopped and the song never changes.
		musicNode.setLooping(false);
		musicNode.setPositional(false);
		musicNode.setVolume(gamePreferences.getVolume());
		rootNode.attachChild(musicNode);
		musicNode.play();

		// The song-change callback is skipped when music is at or below 0.1 volume.
		if (songChangeCallback != null && musicNode.getVolume() > 0.1f) {
			songChangeCallback.Invoke();
		}
	}

	protected AudioNode initializeFXAudioNode(String path) {

		AudioNode audioNode = new AudioNode(assetManager, FX_PATH + path);
		audioNode.setLooping(false);
		// Positional so the position given to playHit and playHand affects how it sounds.
		audioNode.setPositional(true);
		audioNode.setVolume(gamePreferences.getFxVolume());
		audioNode.setReverbEnabled(false);
		rootNode.attachChild(audioNode);

		return audioNode;
	}
}
