/*
 * Audio state that gates music and sound effects on the preference volumes, treating 0.1 or below
 * as off. update starts music only after currentTime passes delayTime. When a track stops, update
 * removes the node and restarts that countdown, so the next track follows after the same delay.
 * forcePause, forceStart and updateVolumes change the flags that update reads.
 */
package dominoes.ouya;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.audio.AudioSource;
import com.jme3.math.Vector3f;

import game.dominoes.interfaces.IGamePreferences;
import game.dominoes.logic.states.AudioAppState;

public class OuyaAudioAppState extends AudioAppState {

    private boolean isMusicPlaying;
    private boolean playFX;

    public OuyaAudioAppState(IGamePreferences gamePreferences) {
        super(gamePreferences);
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        // Read here and again only in updateVolumes, so a volume change takes effect only after
        // that call.
        playFX = (gamePreferences.getFxVolume() > .1f);
        isMusicPlaying = (gamePreferences.getVolume() > .1f);
    }

    /**
     * Clearing isMusicPlaying keeps update from recreating the music until forceStart or
     * updateVolumes turns it back on; clearing started lets update then create new music.
     */
    public void forcePause() {
        isMusicPlaying = false;
        started = false;
        if (musicNode != null) {
            musicNode.stop();
            rootNode.detachChild(musicNode);
            musicNode = null;  
        }
    }

    /**
     * Unlike forcePause this sets isMusicPlaying, and zeroing currentTime makes the new music wait
     * the full delay.
     */
    public void forceStart() {
        if (musicNode != null) {
            musicNode.stop();
            rootNode.detachChild(musicNode);
            musicNode = null;
        }
        currentTime = 0f;
        isMusicPlaying = true;
        started = false;
    }

    @Override
    public void update(float tpf) {
        if (isMusicPlaying) {
            if (!started) {
                currentTime += tpf;
                if (currentTime > delayTime) {
                    started = true;
                    createMusicNode();
                }
            } else {
                if (musicNode != null) {
                    // A track that ended on its own is dropped; clearing started and currentTime
                    // sends update back to counting the delay and creating a new node.
                    if (musicNode.getStatus() == AudioSource.Status.Stopped) {
                        musicNode.stop();
                        rootNode.detachChild(musicNode);
                        musicNode = null;
                        currentTime = 0f;
                        started = false;
                    }
                }
            }
        }
    }

    @Override
    public void playHit(Vector3f position) {
        if (playFX) {
            tableFxNode.setLocalTranslation(position);
            // playInstance lets repeated hits overlap instead of restarting a single sound.
            tableFxNode.playInstance();
        }
    }

    @Override
    public void playHand(Vector3f position) {
        if (playFX) {
            handFxNode.setLocalTranslation(position);
            handFxNode.playInstance();
        }
    }

    @Override
    public void updateVolumes() {
        boolean music = (gamePreferences.getVolume() > .1f);
        if (musicNode != null) {
            // Resumes the paused node only on an off-to-on change, and the callback fires only if
            // the node's own volume is above 0.1.
            if (music && !isMusicPlaying) {
                musicNode.play();
                if (songChangeCallback != null) {
                    if (musicNode.getVolume() > .1f) {
                        songChangeCallback.Invoke();
                    }
                }
            } else if (!music && isMusicPlaying) {
                musicNode.pause();
            }
        }
        isMusicPlaying = music;
        playFX = (gamePreferences.getFxVolume() > .1f);
    }
}
