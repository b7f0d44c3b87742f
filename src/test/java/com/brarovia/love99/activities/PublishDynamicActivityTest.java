/*
 * Tests posting a status with text and device photos through PublishDynamicActivity,
 * ChoosePhotoActivity and the camera-and-crop flow. Before each test, ten generated PNG files are
 * listed through a content provider registered under the media store's authority. pick taps the
 * add tile and chooses pictures in the picker, done returns the picker's result to the publish
 * screen, and the tests then check the API's stored post, the feed, and the selected path list.
 * Results are passed between activities by hand through the shadow API, so the order pick, done,
 * publish matters.
 */
package com.brarovia.love99.activities;

import static com.brarovia.love99.activities.Feeds.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.views.SelectPictureView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import apistub.Model;

/** J17: publishing a post with text and photos picked from the device's images. */
public class PublishDynamicActivityTest extends AppTest {
	/** The device's images as MediaStore lists them: PNG files of 300x200. */
	static final List<String> IMAGES = new ArrayList<>();

	/**
	 * The device's media store: it lists IMAGES, and scans the file a camera is to write (Android does that
	 * for an app targeting below 30 that hands the camera a file: Uri); the scanned file keeps its Uri.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Answers the scan of a camera file by returning that file's path as a file: Uri under
		 * EXTRA_STREAM.
		 */
		@Override
		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Nothing to set up: the listing comes from the static IMAGES list.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns a single DATA column with one row per path in IMAGES, in list order; the
			// projection, selection and sort order are ignored.
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			for (String path : IMAGES) c.addRow(new Object[]{path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations are no-ops; the tests only list images and scan files.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void deviceImages() throws Exception {
		// A new temporary folder per test keeps earlier tests' files out of the listing.
		File dir = Files.createTempDirectory("love99-images").toFile();
		// IMAGES is static and outlives each test, so it is emptied before the ten new paths are
		// added.
		IMAGES.clear();
		for (int i = 0; i < 10; i++) {
			File f = new File(dir, "img" + i + ".png");
			// Each image is 300 by 200, the size the first test expects on the stored photos.
			ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", f);
			IMAGES.add(f.getPath());
		}
		// "media" is the media store's authority, so the app's MediaStore queries reach Media.
		Robolectric.setupContentProvider(Media.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void publishesTextAndPickedPhotosAndRefreshesTheFeed() {
		// The feed later needs this user's id to find the post among others in api().posts.
		Model.User me = user("91217001", "13912170001", "木棉");
		MainActivity main = loginAs(me.mobile);
		PublishDynamicActivity publish = openPublish(main);
		((EditText) publish.findViewById(R.id.publish_et)).setText("春天来了");
		ChoosePhotoActivity choose = pick(publish, 0, 2);
		// Two pictures picked out of the nine allowed give "2/9".
		assertEquals("2/9", ((TextView) choose.findViewById(R.id.pick_num_tv)).getText().toString());
		done(publish, choose);
		// Three grid items are the two pictures plus the add tile.
		assertEquals(3, ((GridView) publish.findViewById(R.id.select_view)).getAdapter().getCount());

		publish.findViewById(R.id.tv_right).performClick();
		waitFor(publish::isFinishing);
		// The post is found by author id, not by position, because other posts may be stored.
		Model.Post post = api().posts.stream().filter(s -> s.user_id.equals(me.id)).findFirst().get();
		assertEquals("春天来了", post.content);
		assertEquals(2, post.photos.size());
		// The stored photo size matches the generated 300x200 files, so the dimensions came from
		// the picked image.
		assertEquals(300, post.photos.get(1).width);
		assertEquals(200, post.photos.get(1).height);
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.dynamic_list_view);
		// The new post must end up at the top of the feed once it refreshes.
		waitFor(() -> ids(feed).indexOf(post.id) == 0);
		assertEquals("春天来了", ((TextView) row(feed, 0).findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void nineAtMostAndAnEmptyPostIsRefused() {
		Model.User me = user("91217002", "13912170002", "山茶");
		PublishDynamicActivity publish = openPublish(loginAs(me.mobile));
		// The post count before the attempt lets the test show that no post was added.
		int posts = api().posts.size();
		publish.findViewById(R.id.tv_right).performClick();
		waitFor(() -> "请输入内容或选择图片".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());
		assertEquals(posts, api().posts.size());

		// Eight pictures leave one of the nine places free.
		done(publish, pick(publish, 0, 1, 2, 3, 4, 5, 6, 7));
		// One place left: the picker takes a single picture, the last tap replacing the one before.
		ChoosePhotoActivity last = pick(publish, 8, 9);
		// With one place left the picker allows a single pick, so tapping 8 and then 9 shows "1/1"
		// with picture 9 kept.
		assertEquals("1/1", ((TextView) last.findViewById(R.id.pick_num_tv)).getText().toString());
		done(publish, last);
		SelectPictureView selected = (SelectPictureView) publish.findViewById(R.id.select_view);
		assertEquals(9, selected.getPathList().size());
		// The ninth path is IMAGES[9], the later tap.
		assertEquals(IMAGES.get(9), selected.getPathList().get(8));
		// At nine pictures the grid holds no add tile, so the adapter count equals the path count.
		assertEquals(9, selected.getAdapter().getCount());

		tap(publish.findViewById(R.id.tv_left)); // 返回 leaves without publishing
		assertTrue(publish.isFinishing());
		assertEquals(posts, api().posts.size());
	}

	/** A camera shot goes through a square crop into the post, also when the screen was recreated while the camera ran. */
	@Test
	public void cameraShotAfterTheScreenWasRecreated() throws Exception {
		// The camera test starts the screen directly, with camera permission and mounted storage
		// so the camera path is taken.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<PublishDynamicActivity> controller = Robolectric.buildActivity(PublishDynamicActivity.class).setup();
		SelectPictureView select = (SelectPictureView) controller.get().findViewById(R.id.select_view);
		waitFor(() -> !select.isLayoutRequested() && select.getChildCount() > 0);
		// With no picture selected yet, child 0 is the add tile.
		select.performItemClick(select.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 400x300 JPEG at the path the camera was asked to fill, standing for the shot
		// taken.
		jpeg(new File(shot.getPath()), 400, 300);

		// Recreating the activity while the camera runs drops its fields; the camera result then
		// reaches the new instance.
		PublishDynamicActivity publish = controller.recreate().get();
		shadowOf(publish).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(publish).getNextStartedActivityForResult();
		// The crop request points at the original shot, so its Uri survived the recreation.
		assertEquals(shot, crop.intent.getData());
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop output is square, 300 by 300.
		jpeg(new File(cropped.getPath()), 300, 300);
		shadowOf(publish).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		// The cropped file becomes the first selected picture.
		assertEquals(cropped.getPath(), ((SelectPictureView) publish.findViewById(R.id.select_view)).getPathList().get(0));
	}

	/** Opens the Moments tab and taps its camera button, which starts the publish screen. */
	private static PublishDynamicActivity openPublish(MainActivity main) {
		main.findViewById(R.id.navi_moments).performClick();
		main.findViewById(R.id.camera).performClick();
		return next(main, PublishDynamicActivity.class);
	}

	/** Taps the add tile, then "pick photo" in the popup, and taps the given pictures in the picker. */
	private static ChoosePhotoActivity pick(PublishDynamicActivity publish, int... pictures) {
		SelectPictureView select = (SelectPictureView) publish.findViewById(R.id.select_view);
		// The add tile sits right after the selected pictures, so its position equals the number
		// already picked.
		int add = select.getPathList().size();
		// Waits for a layout that includes the add tile before clicking its child view.
		waitFor(() -> !select.isLayoutRequested() && select.getChildCount() > add);
		select.performItemClick(select.getChildAt(add), add, add);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ChoosePhotoActivity choose = next(publish, ChoosePhotoActivity.class);
		GridView grid = (GridView) choose.findViewById(R.id.photo_gv);
		for (int p : pictures) {
			// setSelection scrolls the grid so that picture p is laid out; the child index is then
			// p minus the first visible position.
			grid.setSelection(p);
			waitFor(() -> !grid.isLayoutRequested() && grid.getLastVisiblePosition() >= p);
			grid.performItemClick(grid.getChildAt(p - grid.getFirstVisiblePosition()), p, p);
		}
		return choose;
	}

	/** Taps "done" in the picker and hands its result back to the publish screen. */
	private static void done(PublishDynamicActivity publish, ChoosePhotoActivity choose) {
		// The picker is expected to finish with RESULT_OK at once; receiveResult then delivers its
		// intent to the publish screen's onActivityResult.
		choose.findViewById(R.id.done_btn).performClick();
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		shadowOf(publish).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
	}
}
