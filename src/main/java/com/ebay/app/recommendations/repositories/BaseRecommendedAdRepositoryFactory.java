package com.ebay.app.recommendations.repositories;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one recommended-ad repository per id, so that the list, the details pager and the
 * ad page looking up the same id share the ads already loaded. The repositories are kept for the
 * life of the process, shared by every factory of the same class.
 */
public abstract class BaseRecommendedAdRepositoryFactory<R extends BaseRecommendedAdRepository> {

    private static final Map<String, BaseRecommendedAdRepository> repositories = new HashMap<>();

    protected abstract R createRepository(String id);

    @SuppressWarnings("unchecked")
    public R getRepository(String id) {
        String key = getClass().getName() + ":" + id;
        synchronized (repositories) {
            BaseRecommendedAdRepository repository = repositories.get(key);
            if (repository == null) {
                repository = createRepository(id);
                repositories.put(key, repository);
            }
            return (R) repository;
        }
    }
}
