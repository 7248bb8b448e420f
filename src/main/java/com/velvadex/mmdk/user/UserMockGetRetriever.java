/*
 * Returns a fixed user without calling a server: the user is converted to a transfer object once,
 * and each retrieval ignores the key and builds a new entity from it.
 */
package com.velvadex.mmdk.user;

/**
 * Return internal data.
 * 
 */
class UserMockGetRetriever extends MmdkUserInfoManager.AbstractUserGetRetriever {

    User31TransferObject mUserInfo;

    UserMockGetRetriever(MmdkUserInfo userInfo, int flags) {
        super(flags);
        mUserInfo = User31TransferObject.forCreate(userInfo);
    }

    @Override
    public MmdkUserInfo retrieveData(Long key) {
        return User31TransferObject.toEntity(mUserInfo);
    }

}
