/*
 * Stores and reads download records for Downloader objects through a DAO taken once from the
 * application's session when the service is built. Adding, updating and deleting use the record
 * attached to a Downloader and skip the DAO call when that record is null. The read methods wrap
 * stored rows back into new Downloader objects. Every method except getAllDownloadInformation is
 * synchronized on the instance. Two of the lookups filter by the current account's username, while
 * getDownloadInfo matches on vid alone.
 */
package com.belvilin.service.impl;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.download.Downloader;
import com.belvilin.db.DownloadInformation;
import com.belvilin.db.DownloadInformationDao;

import java.util.ArrayList;
import java.util.List;

public class DownloadInformationServiceImpl {
	private DownloadInformationDao dao = XSApplication.getDaoSession()
			.getDownloadInformationDao();

	/**
	 * Returns the id that the DAO insert gives back, or 0 when the downloader carries no record,
	 * so callers treat any value above 0 as a successful insert.
	 */
	public synchronized long add(Downloader downloader) {
		DownloadInformation downloadInformation = downloader
				.getDownloadInformation();
		if (downloadInformation != null) {
			return dao.insert(downloadInformation);
		}
		return 0;
	}

	/**
	 * Returns the same Downloader with its DownloadInformation id set from the stored row. Returns
	 * null if nothing was inserted or the inserted row cannot be loaded again.
	 */
	public synchronized Downloader addDownloadInfoAndReturn(
			Downloader downloader) {
		long id;
		if ((id = add(downloader)) > 0) {
			// The row just inserted, by the id add returns: other rows may hold the same vid.
			DownloadInformation downloadInformation = dao.load(id);
			if (downloadInformation != null) {
				downloader.getDownloadInformation().setId(
						downloadInformation.getId());
			} else {
				downloader = null;
			}
		} else {
			downloader = null;
		}
		return downloader;
	}

	/**
	 * Matches on both the current username and the vid, returning the first of any matching rows,
	 * or null when none match.
	 */
	private synchronized DownloadInformation findItemByVid(String vid) {
		List<DownloadInformation> list = dao
				.queryBuilder()
				.where(DownloadInformationDao.Properties.Account.eq(XSApplication
						.getInstance().getAccount().getUserModel().getUsername()),
						DownloadInformationDao.Properties.Vid.eq(vid)).list();
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public synchronized void update(Downloader downloader) {
		DownloadInformation downloadInformation = downloader
				.getDownloadInformation();
		if (downloadInformation != null) {
			dao.update(downloadInformation);
		}
	}

	/**
	 * Matches on vid only, across all accounts, and returns the first matching row or null.
	 */
	public synchronized DownloadInformation getDownloadInfo(String vid) {
		List<DownloadInformation> list = dao.queryBuilder()
				.where(DownloadInformationDao.Properties.Vid.eq(vid)).list();
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public synchronized void delete(Downloader downloader) {
		DownloadInformation downloadInformation = downloader
				.getDownloadInformation();
		if (downloadInformation != null) {
			dao.delete(downloadInformation);
		}
	}

	/**
	 * Returns null rather than an empty list when the account is neither logged in nor holds a
	 * user model, so callers must check for null.
	 */
	public List<Downloader> getAllDownloadInformation() {
		List<Downloader> downloaderList = null;

		if (XSApplication.getInstance().getAccount().isLogin()
				|| XSApplication.getInstance().getAccount().getUserModel() != null) {
			downloaderList = new ArrayList<Downloader>();
			Downloader downloader;
			List<DownloadInformation> list = dao
					.queryBuilder()
					.where(DownloadInformationDao.Properties.Account.eq(XSApplication
							.getInstance().getAccount().getUserModel()
							.getUsername())).list();
			// Each row gets its own new Downloader that holds only that record.
			for (int i = 0; i < list.size(); i++) {
				downloader = new Downloader();
				downloader.setDownloadInformation(list.get(i));
				downloaderList.add(downloader);
			}

		}
		return downloaderList;
	}

}
