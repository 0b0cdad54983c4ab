/*
 * Checks the rules beneath the effects screen without going through its views. Each test opens a
 * saved monster through EffectsTest after a reset and takes the MonsterfyModel from the effects
 * fragment, or calls the effect file and snapshot helpers directly. The cases cover the effect
 * file's round trip and its default, the change check, the GL snapshot's pixel order and
 * watermark, and the video action and sound chosen for each monster type.
 */
package ly.appt.monsterfy;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.monsterfy.effects.Ghost;
import ly.appt.monsterfy.effects.Robot;
import ly.appt.monsterfy.effects.Vampire;
import ly.appt.monsterfy.effects.Wolf;
import ly.appt.monsterfy.effects.Wolf2;
import ly.appt.monsterfy.effects.Zombie0;
import ly.appt.newphoto.EffectsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** The rules under the effects screen: effect file, change check, snapshot, video choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonsterfyRulesTest {

	@Before
	public void setUp() {
		EffectsTest.reset();
	}

	/**
	 * Opens a fresh effects screen on EffectsTest's saved monster; the cast holds because that
	 * screen's model is a MonsterfyModel.
	 */
	static MonsterfyModel model() {
		return (MonsterfyModel) EffectsTest.open(EffectsTest.saved()).mEffectsFragment.getModel();
	}

	@Test
	public void effectFileRoundTripAndUnreadableFileGivesDefault() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "effect");
		new MonsterfyEffectFile(new Wolf2(), MonsterfyModel.WOLF2).writeFile(f.getPath());
		MonsterfyEffectFile read = MonsterfyEffectFile.read(f.getPath());
		assertTrue(read.effect instanceof Wolf2);
		assertEquals(MonsterfyModel.WOLF2, read.monster_effect);
		// Unreadable content does not throw; reading gives Ghost with its GHOST constant.
		Files.write(f.toPath(), "junk".getBytes());
		read = MonsterfyEffectFile.read(f.getPath());
		assertTrue(read.effect instanceof Ghost);
		assertEquals(MonsterfyModel.GHOST, read.monster_effect);
		assertTrue(MonsterfyEffectFile.read(f.getPath()).effect instanceof Ghost);
	}

	@Test
	public void didChangeEffectSeesOtherEffectAndOneEdit() {
		MonsterfyModel m = model();
		assertFalse(m.didChangeEffect());
		m.setEffect(new Zombie0());
		// Setting the effect the monster was loaded with counts as no change.
		assertFalse(m.didChangeEffect());
		m.didEdit = true;
		assertTrue(m.didChangeEffect());
		// The edit flag counts once: the first check reports it, the next returns false.
		assertFalse(m.didChangeEffect());
		m.setEffect(new Vampire());
		assertTrue(m.didChangeEffect());
		// A different effect keeps reporting a change on each check.
		assertTrue(m.didChangeEffect());
	}

	@Test
	public void snapshotFlipsRowsToArgbAndWatermarksTheCorner() {
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class},
				(p, m, a) -> {
					// Index 6 is the pixel buffer argument of glReadPixels; each pixel gets the
					// same high bytes and a low byte of 10 times its index.
					IntBuffer b = (IntBuffer) a[6];
					for (int i = 0; b.hasRemaining(); i++) b.put(0xFFC80700 | i * 10);
					return null;
				});
		Bitmap b = GLSnapshotHelper.savePixels(0, 0, 2, 3, gl);
		for (int i = 0; i < 6; i++) {
			// Pixel i comes out at column i % 2 and row 2 - i / 2, so rows go bottom-up; for i = 3
			// that is (1, 1), holding red 30, green 7 and blue 200.
			assertEquals(Color.rgb(i * 10, 7, 200), b.getPixel(i % 2, 2 - i / 2));
		}
		Bitmap black = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		black.eraseColor(Color.BLACK);
		Bitmap mark = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		mark.eraseColor(Color.WHITE);
		// An 8 by 8 black base with a 2 by 2 white mark, which lands in the bottom-right corner.
		Bitmap w = GLSnapshotHelper.savePixels(0, 0, 8, 8, gl, black, mark);
		assertEquals(Color.WHITE, w.getPixel(7, 7));
		assertEquals(Color.WHITE, w.getPixel(6, 6));
		// The cell just left of the mark, (5, 7), stays black, so the mark covers only columns 6
		// and 7.
		assertEquals(Color.BLACK, w.getPixel(5, 7));
		assertEquals(Color.BLACK, w.getPixel(0, 0));
	}

	@Test
	public void videoActionAndSoundFollowTheMonsterType() throws Exception {
		MonsterfyModel m = model();
		String sounds = DataManager.getBlazarPath() + "videosound/";
		m.setEffect(new Wolf());
		int action = m.getRandomVideoAction();
		// A wolf's action is one of these five values, and its sound lies in the videosound folder
		// under a wolf_ prefix.
		assertTrue(Arrays.asList(20, 21, 22, 34, 35).contains(action));
		String wolf = m.getVideoSoundPath(action);
		assertTrue(wolf, wolf.startsWith(sounds + "wolf_") && wolf.endsWith(".mp4"));

		m.setEffect(new Ghost());
		assertEquals(90, m.getRandomVideoAction());
		m.setCurrentVideoParameters(90);
		// currentVideoLength is private in Model, so it is read through reflection.
		Field length = Model.class.getDeclaredField("currentVideoLength");
		length.setAccessible(true);
		assertEquals(5000, length.getInt(m));
		assertEquals(sounds + "monsterify_ghost_puke_video.mp4", m.getVideoSoundPath(90));

		m.setEffect(new Robot());
		action = m.getRandomVideoAction();
		// A robot's action lies from 60 to 64, with a sound under the robotify_ prefix.
		assertTrue(action >= 60 && action <= 64);
		assertTrue(m.getVideoSoundPath(action).startsWith(sounds + "robotify_"));
	}
}
