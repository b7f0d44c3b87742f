package com.brarovia.love99.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.DirectoriesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import apistub.ApiServer;
import apistub.Model;

/** J12: album photos from the Me page: camera with a square crop, gallery, then browse, download, delete. */
public class AlbumPhotosTest extends AppTest {

	@Test
	public void uploadBrowseDownloadDelete() throws Exception {
		Model.User me = Steps.newUser("13901110012");
		MainActivity main = Steps.mePage(me.mobile);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(PublishDynamicActivityTest.Media.class, "media");
		String uploaded = RuntimeEnvironment.getApplication().getString(R.string.upload_success);

		// camera: the shot goes through a square crop, and the crop is what gets uploaded
		main.findViewById(R.id.user_upload_text).performClick();
		Steps.inPopup(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(shot.getPath()), 400, 300);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(shot, crop.getData());
		assertEquals(1, crop.getIntExtra("aspect_x", 0));
		assertEquals(1, crop.getIntExtra("aspect_y", 0));
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(cropped.getPath()), 300, 300); // what the crop screen leaves
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		waitFor(() -> me.album.size() == 1);
		assertEquals(300, me.album.get(0).width);
		assertEquals(300, me.album.get(0).height);
		waitFor(() -> ShadowToast.showedToast(uploaded));
		RecyclerView strip = main.findViewById(R.id.recyclerView);
		waitFor(() -> strip.getAdapter().getItemCount() == 1); // the page shows it before the next one is added

		// gallery: the picked file is uploaded as it is
		File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 320, 240);
		main.findViewById(R.id.user_upload_text).performClick();
		Steps.inPopup(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(1, pick.getIntExtra("max_number", 0));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photo_path", new ArrayList<>(Collections.singletonList(picked.getPath()))));
		waitFor(() -> me.album.size() == 2);
		assertEquals(320, me.album.get(1).width);

		// the page refreshed: the strip holds both photos; a tap opens the one tapped
		waitFor(() -> strip.getAdapter().getItemCount() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		strip.getChildAt(1).performClick();
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoBrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertArrayEquals(new String[] {me.album.get(0).id, me.album.get(1).id}, browse.getStringArrayExtra("ids"));
		assertEquals(true, browse.getBooleanExtra("self", false));
		// The image host is a placeholder nothing here serves: a download from it says it failed.
		download(Robolectric.buildActivity(PhotoBrowseActivity.class, browse).setup().get(), R.string.check_net);
		// Show the same photos from the stand-in.
		String base = ApiServer.start().baseUrl;
		browse.putExtra("urls", new String[] {base + me.album.get(0).picurl.substring(1), base + me.album.get(1).picurl.substring(1)});
		PhotoBrowseActivity photos = Robolectric.buildActivity(PhotoBrowseActivity.class, browse).setup().get();
		TextView counter = (TextView) photos.findViewById(R.id.tv_pos);
		assertEquals("2/2", counter.getText().toString());

		// download the photo shown to a file
		download(photos, R.string.download_success);
		File file = new File(DirectoriesUtils.ROOT + new File(me.album.get(1).picurl).getName());
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(file.toPath()));

		// delete the photo shown
		photos.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String kept = me.album.get(0).id;
		waitFor(() -> "1/1".equals(counter.getText().toString())); // the answer has come
		assertEquals(kept, me.album.get(0).id);
		assertEquals(1, ((android.support.v4.view.ViewPager) photos.findViewById(R.id.photo_view_pager)).getAdapter().getCount());

		// a browser opened on the first photo deletes it: the page then shows the other, and a download saves that one
		PhotoBrowseActivity first = Robolectric.buildActivity(PhotoBrowseActivity.class, browse.putExtra("position", 0)).setup().get();
		first.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1/1".equals(((TextView) first.findViewById(R.id.tv_pos)).getText().toString()));
		assertTrue(file.delete());
		download(first, R.string.download_success);
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(file.toPath()));

		// a refused delete (the photo went on another device) shows the server's answer, and keeps the page
		me.album.clear();
		photos.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("照片不存在"));
		assertFalse(photos.isFinishing());
	}

	/** 保存到手机 from the browser's menu, until its toast gives the message expected. */
	private static void download(PhotoBrowseActivity photos, int message) {
		photos.findViewById(R.id.iv_more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ListView menu = (ListView) Steps.inPopup(v -> v instanceof ListView);
		assertEquals("保存到手机", String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(0)).getTitle()));
		int shown = ShadowToast.shownToastCount();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		String saved = RuntimeEnvironment.getApplication().getString(message);
		waitFor(() -> ShadowToast.shownToastCount() > shown && saved.equals(ShadowToast.getTextOfLatestToast()));
	}
}
