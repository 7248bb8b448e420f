/*
 * Sends a user's profile changes to the 3.1 update endpoint as a signed POST and reports whether
 * the server accepted them. retrieveData converts the user through User31TransferObject.forUpdate,
 * which clears username and email unless a UserEntity reports them changed. It then adds only the
 * non-null fields, so an unset value is left out of the request rather than sent empty. A status
 * of 1 gives true, any other status false, and a null response gives null.
 */
package com.velvadex.mmdk.user;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.utils.Convert;

import java.util.List;

/**
 * Will send the User details to the server.
 * 
 */
public class User31UpdateRetriever extends MmdkUserInfoManager.AbstractUserUpdateRetriever {

    private final static String URL31_UPDATE = "/3.1/users/update_user";
    private MmdkSignature mSignature;

    public User31UpdateRetriever(MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
    }

    @Override
    protected Boolean retrieveData(MmdkUserInfo user) {
        // Add all the parameters.
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", URL31_UPDATE);
        request.setVerb(HttpVerb.POST);
        // Username and email only survive this conversion when a UserEntity says they differ from
        // the stored values, so an unchanged address is never sent.
        User31TransferObject update = User31TransferObject.forUpdate(user);
        if (update.getUserName() != null) {
            request.addParam("username", update.getUserName());
        }
        if (update.getEmail() != null) {
            request.addParam("email", update.getEmail());
        }
        if (update.getBirthday() != null) {
            request.addParam("birthdate", update.getBirthday());
        }
        if (update.getHeight() != null) {
            // The transfer object keeps height as a whole number from Math.round, so the value
            // sent here is that rounded figure passed back through meterToInch, not the exact
            // height the caller set.
            request.addParam("height", Convert.meterToInch(update.getHeight()));
        }
        if (update.getSex() != null) {
            request.addParam("sex", update.getSex());
        }
        if (update.getUserFirstName() != null) {
            request.addParam("first_name", update.getUserFirstName());
        }
        if (update.getUserLastName() != null) {
            request.addParam("last_name", update.getUserLastName());
        }
        if (update.getWeight() != null) {
            request.addParam("weight", Convert.kgToLbs(update.getWeight()));
        }
        UpdateResponse resp = Api.doRequestJson(this, mSignature, request, UpdateResponse.class);
        return (resp != null) ? Boolean.valueOf(resp.getResultStatus().intValue() == 1) : null;
    }

    /**
     * Exists only to give doRequestJson a concrete class to parse into; with a List<Void> payload,
     * only the status that retrieveData reads is used.
     */
    private final static class UpdateResponse extends Response<List<Void>> {
    };
}
