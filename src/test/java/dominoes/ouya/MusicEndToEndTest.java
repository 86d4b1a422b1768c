/*
 * Follows the music and effects of the audio state through a first start at speed 2: a song plays
 * with its title fading in and out, the other song follows, the options turn music and effects off
 * and on, and forced pauses hold the music until updateVolumes runs. Tile hits are counted by
 * putting a counting AudioNode in place of the effects node, and the audio fields are read and set
 * by reflection.
 */
package dominoes.ouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;

import de.lessvoid.nifty.elements.render.TextRenderer;

import game.dominoes.logic.states.AudioAppState;

import org.junit.Test;

public class MusicEndToEndTest {

    /**
     * Static so the anonymous AudioNode, made inside a render-thread lambda, can increment it
     * while the test thread reads it afterwards.
     */
    private static int hits;

    /** Both read on the render thread, from within a call. */
    private static float titleAlpha(GameDriver game) {
        return game.screen().findElementById("songName").getRenderer(TextRenderer.class).getColor().getAlpha();
    }

    private static AudioNode music(GameDriver game, OuyaAudioAppState audio) throws Exception {
        // musicNode is read fresh on each call, because the node changes from song to song and is
        // null after forcePause.
        return (AudioNode) GameDriver.get(AudioAppState.class, audio, "musicNode");
    }

    @Test
    public void musicTurnedOnPlaysSongsInTurnWithTheirTitlesAndEffectsFollowTheirOption() throws Exception {
        try (GameDriver game = GameDriver.firstStart(2)) {
            OuyaAudioAppState audio = game.app.getStateManager().getState(OuyaAudioAppState.class);
            // Counts the tile hits that reach the effects node.
            game.call(() -> {
                AudioNode counting = new AudioNode(game.app.getAssetManager(), "Sounds/FX/hit.wav") {
                    @Override
                    public void playInstance() {
                        hits++;
                        super.playInstance();
                    }
                };
                game.app.getRootNode().attachChild(counting);
                // The counting node replaces tableFxNode, so every tile hit played through it
                // raises hits.
                java.lang.reflect.Field field = AudioAppState.class.getDeclaredField("tableFxNode");
                field.setAccessible(true);
                field.set(audio, counting);
                return null;
            });
            // A first start plays at full volume: after the start delay a song plays and its title
            // from license.list fades in and out.
            game.waitFor("a song", () -> music(game, audio) != null && music(game, audio).getStatus() == AudioSource.Status.Playing, 10);
            String title = game.call(() -> game.text("songName"));
            assertTrue(title, title.startsWith("Morning Steps\n") || title.startsWith("Evening Walk\n"));
            game.waitFor("the title to fade in", () -> titleAlpha(game) > 0.5f, 5);
            // The fade-out is awaited down to an alpha of exactly 0.
            game.waitFor("the title to fade out", () -> titleAlpha(game) == 0f, 5);

            // When the song ends the other one follows after a pause.
            AudioNode first = game.call(() -> music(game, audio));
            // A changed node reference marks the end of the first song; the next wait requires a
            // node again with a different title.
            game.waitFor("the song to end", () -> music(game, audio) != first, 15);
            game.waitFor("the next song", () -> music(game, audio) != null && !game.text("songName").equals(title), 10);

            // Off pauses the song, On plays it again.
            game.openFromPauseMenu(2);
            // Six DOWN presses reach the music option, where LEFT turns it off and RIGHT back on.
            game.press("DOWN button", 6);
            game.press("LEFT button");
            assertEquals(AudioSource.Status.Paused, game.call(() -> music(game, audio).getStatus()));
            game.press("RIGHT button");
            assertEquals(AudioSource.Status.Playing, game.call(() -> music(game, audio).getStatus()));

            // Effects on: landing tiles hit; effects off: silence.
            game.press("A button");
            game.press("A button");
            game.playUntil("tile hits", () -> hits > 0, 30);
            game.openFromPauseMenu(2);
            game.press("UP button");
            game.press("LEFT button");
            game.press("A button");
            game.press("A button");
            int silenced = hits;
            // tilesOut counts the tiles not yet on the table; waiting until it drops by at least
            // two, or play ends, lets tiles land while effects are off: 20 out means waiting until
            // 18 or fewer remain.
            int tilesOut = game.call(() -> game.state().getStack().size() + game.players().get(0).getTilesOnHand().length
                    + game.players().get(1).getTilesOnHand().length);
            game.playUntil("more tiles on the table", () -> game.state().getStack().size() + game.players().get(0).getTilesOnHand().length
                    + game.players().get(1).getTilesOnHand().length < tilesOut - 1 || game.flow().isPlayOver(), 60);
            assertEquals(silenced, hits);

            // A forced pause stops the song until the volume turns the music on again, also when
            // it comes during the start delay; a list of one song plays that song again.
            game.waitFor("a song to pause", () -> music(game, audio) != null, 10);
            game.call(() -> {
                audio.forcePause();
                return null;
            });
            // forcePause drops the music node at once.
            assertEquals(null, game.call(() -> music(game, audio)));
            game.call(() -> {
                audio.updateVolumes();
                return null;
            });
            game.waitFor("the music after the pause", () -> music(game, audio) != null, 10);
            game.call(() -> {
                // Starting and pausing in one render-thread call puts the pause inside the start
                // delay; 2.5 s later there must still be no song.
                audio.forceStart();
                audio.forcePause();
                return null;
            });
            Thread.sleep(2500);
            assertEquals(null, game.call(() -> music(game, audio)));
            game.call(() -> {
                java.lang.reflect.Field files = AudioAppState.class.getDeclaredField("musicFiles");
                java.lang.reflect.Field current = AudioAppState.class.getDeclaredField("currentSong");
                files.setAccessible(true);
                current.setAccessible(true);
                // musicFiles becomes a one-entry array holding the current song and currentSong is
                // set to 0, so after updateVolumes the only song on the list must play again.
                files.set(audio, new String[]{((String[]) files.get(audio))[current.getInt(audio)]});
                current.setInt(audio, 0);
                audio.updateVolumes();
                return null;
            });
            game.waitFor("the only song again", () -> music(game, audio) != null, 10);
        }
    }
}
