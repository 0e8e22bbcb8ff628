/*
 * Tests the picture vault end to end. Pictures live in the public Pictures folder, and encrypted
 * vault files live in its AppslockEncryption subfolder. vaultFile writes vault entries the way
 * Encrypt does, using the key from "password". Tests cover adding through the manifest-resolved
 * picker, viewing in ImageDetail, mailing, deleting with confirmation, restoring to
 * AppsLockRecovered, skipping files that aren't vault files, and how the key is derived. Most
 * tests follow the same order: startVault waits for the folder load, open taps a grid item and
 * builds the ImageDetail it started, and answer presses the latest alert dialog's button.
 */
package com.pridanor.appslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pridanor.appslock.encryption.Encrypt;
import com.pridanor.appslock.gallery.Action;
import com.pridanor.appslock.gallery.ImageDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultTest {

	private File pictures, vault;

	@Before
	public void setUp() {
		// ImageDetail.deleted is static and lasts across tests in one JVM, so it is reset before
		// each test.
		ImageDetail.deleted = false;
		// Marks external storage as mounted, so code that checks the storage state before touching
		// the Pictures folder goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		vault = new File(pictures, "AppslockEncryption");
	}

	private static byte[] png(int width, int height) {
		// A solid-colour bitmap of the given size is enough, because tests identify a picture only
		// by its decoded width.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static File write(File file, byte[] data) throws Exception {
		// Parent folders are created first, so a picture can be written into a subfolder such as
		// holiday/ or into the vault before the app has made it.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/* A picture put into the vault as the vault encrypts it. */
	private static File vaultFile(int width, int height) throws Exception {
		// Encrypt.getOutputMediaFile chooses the name and folder, so the file lands where the
		// vault looks for entries; the PNG bytes are encrypted with the "password" key.
		return write(Encrypt.getOutputMediaFile(), Encrypt.encodeFile(Encrypt.generateKey("password"), png(width, height)));
	}

	private static ActivityController<MainActivity> startVault() throws Exception {
		// setup runs the activity through create, start and resume, and the vault folder is then
		// loaded under a progress dialog.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitForProgress();
		return controller;
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.gridView);
	}

	private static int shown(MainActivity main) {
		// The adapter stays null until the folder load sets it, so a missing adapter counts as
		// zero pictures shown.
		return grid(main).getAdapter() == null ? 0 : grid(main).getAdapter().getCount();
	}

	/* Taps the grid's item, and opens the ImageDetail it starts. */
	private static ImageDetail open(MainActivity main, int position) {
		// The grid's item listener starts ImageDetail; a null view is enough because only the
		// position is used.
		grid(main).performItemClick(null, position, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Vault items are opened with type 1, while a plain file on disk is opened with type 0 and
		// its full path.
		assertEquals(1, intent.getIntExtra("type", -1));
		return Robolectric.buildActivity(ImageDetail.class, intent).setup().get();
	}

	private static Bitmap shownBitmap(ImageDetail detail) {
		return ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.mainImageView)).getDrawable()).getBitmap();
	}

	private static void answer(boolean yes) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work the button click posted before the test checks the
		// files.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void addMovesPickedPicturesIntoTheVault() throws Exception {
		MainActivity main = startVault().get();
		// Two rounds let the vault and grid counts be checked at 1 and then at 2.
		for (int n = 1; n <= 2; n++) {
			File picture = write(new File(pictures, "holiday/photo" + n + ".png"), png(40, 30));
			main.findViewById(R.id.add_to_vault).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(Action.ACTION_PICK, pick.intent.getAction());

			// the picker that the manifest names for the action answers the tapped picture
			Intent picker = new Intent(pick.intent).setComponent(
					main.getPackageManager().resolveActivity(pick.intent, 0).activityInfo.getComponentName());
			// The picker is built from the resolved component and the app's own intent, just as
			// the system would launch it.
			ActivityController<?> pickerController = Robolectric.buildActivity(
					com.pridanor.appslock.gallery.CustomGalleryActivity.class, picker).setup();
			GridView pictureGrid = (GridView) pickerController.get().findViewById(R.id.gridGallery);
			// Each round's picture is the only one left in storage, because the earlier round's
			// picture was moved out of storage, so the picker lists exactly one.
			assertEquals(1, pictureGrid.getAdapter().getCount());
			pictureGrid.performItemClick(null, 0, 0);
			ShadowActivity shadowPicker = shadowOf(pickerController.get());
			assertEquals(picture.getPath(), shadowPicker.getResultIntent().getStringExtra("single_path"));
			// Passes the picker's result to MainActivity as the answer to its pick request, which
			// starts the background move into the vault.
			shadowOf(main).receiveResult(pick.intent, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
			TestSupport.waitForProgress();

			assertFalse(picture.exists());
			assertEquals(n, vault.list().length);
			assertEquals(n, shown(main));
		}
		for (File file : vault.listFiles()) {
			// decodeFile returns null for every vault file, which shows that the stored bytes are
			// not a readable image.
			assertNull(BitmapFactory.decodeFile(file.getPath()));
		}
	}

	@Test
	public void pickerBackAnswersCanceled() {
		ActivityController<?> picker = Robolectric.buildActivity(com.pridanor.appslock.gallery.CustomGalleryActivity.class).setup();
		picker.get().onBackPressed();
		// Leaving the picker with back must answer RESULT_CANCELED, so the caller does not act on
		// a pick that never happened.
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
	}

	@Test
	public void vaultItemShowsDecryptedAndPlainFileShowsByPath() throws Exception {
		vaultFile(40, 30);
		ImageDetail detail = open(startVault().get(), 0);
		// A 40-pixel-wide bitmap can only come from decrypting the vault file, since its bytes on
		// disk do not decode.
		assertEquals(40, shownBitmap(detail).getWidth());

		File plain = write(new File(pictures, "plain.png"), png(20, 10));
		Intent intent = new Intent().putExtra("ImgUrl", plain.getPath()).putExtra("type", 0);
		detail = Robolectric.buildActivity(ImageDetail.class, intent).setup().get();
		assertEquals(20, shownBitmap(detail).getWidth());
		// The remove-from-vault button is hidden for type 0, because a plain file is not a vault
		// entry.
		assertEquals(View.GONE, detail.findViewById(R.id.removeVault).getVisibility());
	}

	@Test
	public void mailStartsAChooserOfTheImage() throws Exception {
		vaultFile(40, 30);
		ImageDetail detail = open(startVault().get(), 0);
		detail.findViewById(R.id.mailButton).performClick();

		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual SEND intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/JPEG", send.getType());
		// the attachment is the picture, not the vault's encrypted file
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertJpeg(new File(stream.getPath()), 40);
	}

	private static void assertJpeg(File file, int width) {
		// inJustDecodeBounds reads only the image header, which is enough to get the format and
		// width without decoding pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(width, options.outWidth);
	}

	@Test
	public void deleteConfirmedRemovesTheFileAndTheGridDropsIt() throws Exception {
		vaultFile(40, 30);
		// Two entries mean that a confirmed delete leaves one entry to check the grid against.
		vaultFile(40, 30);
		ActivityController<MainActivity> controller = startVault();
		ImageDetail detail = open(controller.get(), 0);

		detail.findViewById(R.id.delButton).performClick();
		// Declining leaves both files and keeps the detail screen open.
		answer(false);
		assertEquals(2, vault.list().length);
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.delButton).performClick();
		answer(true);
		assertEquals(1, vault.list().length);
		assertTrue(detail.isFinishing());

		// the folder is read again in the background; until then the grid and its adapter agree
		List<Runnable> background = new ArrayList<Runnable>();
		// Captures AsyncTask work instead of running it, so the reload that the restart triggers
		// stays queued while the grid is checked.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		controller.pause().stop().restart().start().resume();
		assertEquals(grid(controller.get()).getCount(), grid(controller.get()).getAdapter().getCount());
		// The queued reload runs on this thread, and waitForProgress then lets its results reach
		// the grid through the main looper.
		background.remove(0).run();
		TestSupport.waitForProgress();
		assertEquals(1, shown(controller.get()));

		// deleting the last picture empties the grid
		ShadowPausedAsyncTask.reset();
		open(controller.get(), 0).findViewById(R.id.delButton).performClick();
		answer(true);
		controller.pause().stop().restart().start().resume();
		TestSupport.waitForProgress();
		// Once the last entry is deleted the reload finds no files, and the grid must show nothing
		// instead of a stale item.
		assertEquals(0, grid(controller.get()).getCount());
	}

	@Test
	public void removeFromVaultRestoresAJpeg() throws Exception {
		vaultFile(40, 30);
		ImageDetail detail = open(startVault().get(), 0);
		detail.findViewById(R.id.removeVault).performClick();
		answer(true);
		TestSupport.waitForProgress();

		assertEquals(0, vault.list().length);
		// A restored picture is written to the AppsLockRecovered folder as a JPEG and removed from
		// the vault.
		File[] recovered = new File(pictures, "AppsLockRecovered").listFiles();
		assertEquals(1, recovered.length);
		assertJpeg(recovered[0], 40);
		assertTrue(detail.isFinishing());
	}

	private static void removeFromVault(ImageDetail detail) throws Exception {
		detail.findViewById(R.id.removeVault).performClick();
		answer(true);
		TestSupport.waitForProgress();
	}

	@Test
	public void removeFromVaultKeepsTheFileWhenNoCopyIsSaved() throws Exception {
		File file = vaultFile(40, 30);
		// A plain file at the recovery folder's path stops the folder from being created, so no
		// copy can be saved.
		File blocker = write(new File(pictures, "AppsLockRecovered"), "a file where the folder goes".getBytes());
		ImageDetail detail = open(startVault().get(), 0);
		removeFromVault(detail);
		assertTrue(file.exists());
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		// When saving fails the encrypted file is kept, an "error" toast is shown and the detail
		// screen stays open.
		assertFalse(detail.isFinishing());

		// a vault file that does not decrypt has no picture to save
		blocker.delete();
		File broken = write(new File(vault, "broken"), "not a vault file".getBytes());
		removeFromVault(Robolectric.buildActivity(ImageDetail.class,
				new Intent().putExtra("ImgUrl", broken.getName()).putExtra("type", 1)).setup().get());
		// Bytes that don't decrypt give no picture, so the entry is not removed.
		assertTrue(broken.exists());
	}

	@Test
	public void filesThatAreNotVaultFilesAreLeftOut() throws Exception {
		write(new File(vault, "notes.txt"), "not a picture".getBytes());
		write(new File(vault, "copy.png"), png(20, 10));
		File file = vaultFile(40, 30);
		MainActivity main = startVault().get();
		// Of the three files in the folder, the text file and the unencrypted PNG are left out, so
		// only the encrypted picture is shown.
		assertEquals(1, shown(main));

		grid(main).performItemClick(null, 0, 0);
		// The started intent carries only the vault file's name, not its path.
		assertEquals(file.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("ImgUrl"));
	}

	@Test
	public void keyIsThePasswordsAlone() throws Exception {
		// The key depends only on the password: the same password gives the same key, so a vault
		// file written earlier can still be decrypted.
		assertTrue(Arrays.equals(Encrypt.generateKey("password"), Encrypt.generateKey("password")));
		assertFalse(Arrays.equals(Encrypt.generateKey("password"), Encrypt.generateKey("other")));
	}
}
