/*
 * Update retriever for tests that ignores the user passed in and always reports success.
 */
package com.velvadex.mmdk.user;

/**
 * Dummy update retriever, always returns success.
 * 
 */
class UserMockUpdateRetriever extends MmdkUserInfoManager.AbstractUserUpdateRetriever {

    UserMockUpdateRetriever(MmdkUserInfo userInfo, int flags) {
        super(flags);
    }

    @Override
    protected Boolean retrieveData(MmdkUserInfo key) {
        return Boolean.TRUE;
    }

}
