/*
 * Helps at startup by checking whether the video configuration is valid, wiping the app's root
 * folder for a new installation, or rebuilding the database from what is on disk. Recovery adds an
 * unlocked folder record for each entry under the root path. For each ".vl" file inside it,
 * recovery decrypts the file, reads its media metadata, saves an item under that folder id and
 * encrypts it back.
 */
package com.obbemex.videolocker10;

import android.content.Context;

import database.DbAdapter;

import encryption.VideoEncryption;

import folders.CFolder;
import folders.MediaItem;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import library.FileUtils;

import mediainfo.MediaInfo;

import util.AppConfiguration;

public class StartUpHandler {
	private DbAdapter dbAdapter;

	StartUpHandler() {
		dbAdapter = DbAdapter.getSingleInstance();
	}

	public boolean isConfigFileExists() {
		return AppConfiguration
				.makeAppConfig(AppConfiguration.VIDEO_CONFIG_PATH)
				.isConfigValid();
	}

	/**
	 * Each file is decrypted to the path returned by FileUtils.getFileNameWithoutExt, so
	 * "clip.mp4.vl" goes to "clip.mp4". Metadata is read from that decrypted path before it is
	 * encrypted back over the original. An exception on one file is printed and the loop moves on
	 * to the next.
	 */
	public void recoverFolder(Context ctx) {
		File[] files = FileUtils.listFolder(Common.getRootPath());
		VideoLocker.setupEncryption(ctx);
		VideoEncryption videoEnc = new VideoEncryption(ctx);

		if (files != null) {
			for (File f : Arrays.asList(files)) {
				CFolder folder = new CFolder();
				folder.set_id(0L);
				folder.setName(f.getName());
				folder.setPath(f.getPath());
				folder.setLocked(false);

				// Its returned id links every item saved below to this folder.
				long folderId = dbAdapter.createFolder(folder);

				File[] eFiles = f.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						return (pathname.isFile() && FileUtils.getExtension(
								pathname.getAbsolutePath()).equals("vl"));
					}
				});

				if (eFiles != null) {
					for (File file : Arrays.asList(eFiles)) {
						try {
							String original = file.getPath();
							String destination = FileUtils
									.getFileNameWithoutExt(file.getPath());
							videoEnc.decrypt(original, destination);

							MediaInfo.MediaMeta mediaMeta = MediaInfo
									.getMediaMeta(destination);

							MediaItem mediaItem = new MediaItem();
							mediaItem.setFolderId(folderId);
							mediaItem.setMediaInfo(mediaMeta);

							dbAdapter.saveItem(mediaItem);

							videoEnc.encrypt(destination, original);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Deletes the whole root tree, encrypted files included, and does nothing when the root does
	 * not exist.
	 */
	public void newInstallation() {
		File f = new File(Common.getRootPath());
		if (f.exists())
			FileUtils.DeleteRecursive(f);
	}
}
