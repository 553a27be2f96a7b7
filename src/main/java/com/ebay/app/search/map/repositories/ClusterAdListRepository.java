/*
 * A read-only, paged ad list for one cluster search built from category, keywords and geohash.
 * getAds chooses between fetching a page from the search API and replaying the cached list. The
 * fetch runs on a background executor and reports through the inherited cache, error and progress
 * hooks, while every add, update and delete operation throws UnsupportedOperationException.
 */
package com.ebay.app.search.map.repositories;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.common.profile.TrackedRunnable;
import com.ebay.app.myAds.deletion.DeleteAdRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class ClusterAdListRepository extends AdRepository {

	private Executor executor;
	private ApiService apiService;

	private ClusterAdSearchParameters searchParameters;

	ClusterAdListRepository(ClusterAdSearchParameters searchParameters) {
		// Default wiring uses a fresh task queue, the default API service, one background thread
		// and a staleness threshold of 5 minutes, which convert turns into 300000 milliseconds.
		this(searchParameters, new TaskQueue(), ApiRepositoryImpl.getDefault(),
				Executors.newSingleThreadExecutor(),
				TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES));
	}

	ClusterAdListRepository(ClusterAdSearchParameters searchParameters, TaskQueue taskQueue, ApiService apiService,
	                        Executor executor, long timeUntilCacheStale) {
		super(taskQueue);
		this.searchParameters = searchParameters;
		this.apiService = apiService;
		this.executor = executor;
		TIME_UNTIL_CACHE_IS_STALE = timeUntilCacheStale;
	}

	@Override
	public void getAds(boolean forceRefresh, boolean isLoadMoreRequest) {
		// OR-ing keeps an earlier refresh request in force even when this call does not ask for
		// one.
		mForcingRefresh = mForcingRefresh || forceRefresh;

		// Only a non-load-more request checks staleness, so paging through an old list keeps
		// appending instead of restarting at page 0.
		if (!isLoadMoreRequest) {
			if (enoughTimePassed()) {
				mForcingRefresh = true;
			}
		}

		// A refresh restarts at page 0, while a load-more advances the page only if canLoadMore
		// allows it and otherwise returns without fetching. For example, after pages 0 and 1, a
		// load-more sets mCurrentPage to 2 and requests page 2.
		if (isForcingRefresh()) {
			mCurrentPage = 0;
		} else if (isLoadMoreRequest) {
			if (!canLoadMore()) {
				return;
			}
			mCurrentPage++;
		}

		if (isForcingRefresh() || isLoadMoreRequest) {
			updateProgress(true);
			// Pages sent to the API are zero-based, as the other searches send them, with 20 ads
			// per page.
			mRepositoryTaskQueue.enqueueAndRun(createGetAdsTask(nextPageNumber(), 20));

		}
		else {
			// Neither refresh nor load-more applies here, so the cached list goes to listeners and
			// a page view is reported without a network call.
			deliverCachedList();
			notifyPageView();
		}
	}

	private int nextPageNumber() {
		return mCurrentPage;
	}

	@Override
	protected TrackedRunnable createGetAdsTask(final int page, final int pageSize) {
		// The wrapped runnable only hands the blocking request to the executor, so the task
		// queue's runnable returns at once.
		return new PagedRequestTask(page, pageSize,
				new Runnable() {
					@Override
					public void run() {
						executor.execute(new Runnable() {
							@Override
							public void run() {
								// Recorded before the request is sent, so it is set whether the
								// call succeeds or fails.
								mLastUpdateTime = System.currentTimeMillis();
								try {
									Response<AdList> response = apiService.searchAdsByFilters(toQueryMap(searchParameters),
											page,
											pageSize)
											.execute();
									if (response == null || !response.isSuccessful()) {
										// A null response is reported as status 500 with no
										// message; otherwise the real status code and message go
										// to HttpErrorMapper.
										int code = (response == null ? 500 : response.code());
										notifyApiError(new ApiError(HttpErrorMapper.toErrorCode(code),
												code,
												response == null ? null : response.message()));
									} else {
										cacheAndNotifyListeners(response.body());
									}
								} catch (IOException e) {
									notifyApiError(ApiError.networkFailure());
								} finally {
									// Runs after success, HTTP error and IOException alike, so the
									// progress shown before the fetch is cleared.
									updateProgress(false);
								}
							}
						});
					}
				}
		);
	}

	private Map<String, String> toQueryMap(ClusterAdSearchParameters searchParameters) {
		Map<String, String> map = new HashMap<>();
		map.put("categoryId", searchParameters.getCategoryId());
		map.put("keywords", searchParameters.getKeywords());
		map.put("geohash", searchParameters.getGeohash());
		return map;
	}

	@Override
	public void addAd(Ad newAd) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected TrackedRunnable createAddTask(Ad newAd) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAd(Ad ad) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected TrackedRunnable createUpdateTask(Ad ad) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAd(Ad ad) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAdsAfterDelay(List<Ad> ads, long delay) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void undoDelayedDeletions() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAllAds() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected TrackedRunnable createDeleteTask(Ad deletedAd, int requestCode, DeleteAdRequest request) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getTotalSize() {
		// Counts only the ads held in mAdCache, so the value grows as pages load.
		return mAdCache.size();
	}

}
