// Stand-in for OkGo's CacheMode: the cache policies that the code names (none).
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
