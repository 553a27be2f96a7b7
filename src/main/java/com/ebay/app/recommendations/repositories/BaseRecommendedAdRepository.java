/*
 * Abstract base for the recommendation ad repositories: it hands the task queue to AdRepository
 * and keeps the id that subclasses fetch by.
 */
package com.ebay.app.recommendations.repositories;

import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.TaskQueue;

public abstract class BaseRecommendedAdRepository extends AdRepository {

    protected String mId;

    protected BaseRecommendedAdRepository(TaskQueue taskQueue, String id) {
        super(taskQueue);
        mId = id;
    }
}
