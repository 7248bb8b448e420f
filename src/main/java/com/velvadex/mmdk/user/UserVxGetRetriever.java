/*
 * Fetches a user profile from the vx API, then fills in lifetime totals with a second request. The
 * path is built from the key, using self when the key is null. After reading the profile, it
 * follows the profile's stats/lifetime link and sums time and distance over the returned stats
 * entries. If that link is missing, or the stats request fails, reports errors or lacks the
 * embedded list, the profile is returned without totals being set. If the profile request fails,
 * the result is null.
 */
package com.velvadex.mmdk.user;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.vx.Api;
import com.velvadex.mmdk.data.vx.Link;
import com.velvadex.mmdk.data.vx.Response;

import java.util.List;

public class UserVxGetRetriever extends MmdkUserInfoManager.AbstractUserGetRetriever {
    MmdkSignature mSignature;

    public UserVxGetRetriever(MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
    }

    @Override
    protected MmdkUserInfo retrieveData(Long data) {
        // Request the data.
        StringBuilder sb = new StringBuilder();
        sb.append("/vx/user/");
        // A null key gives "/vx/user/self/"; otherwise the id is used, e.g. 42 gives
        // "/vx/user/42/".
        if (data == null) {
            sb.append("self/");
        } else {
            sb.append(data).append("/");
        }

        // Get information for the user
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", sb.toString());
        UserVxTransferObject info = Api.doRequest(this, mSignature, request, UserVxTransferObject.class);

        // load the totals
        if (info != null) {
            Link life = info.getLink("stats", "lifetime");
            if (life != null) {
                MmdkSignature.Request statsReq = new MmdkSignature.Request("https://", "api.velvadex.com", life.getHref());
                EmbededStats stats = Api.doRequest(this, mSignature, statsReq, EmbededStats.class);
                if (stats != null && stats.mEmbedded != null && !stats.hasErrors()) {
                    List<StatsVxTransferObject> list = stats.mEmbedded.mStatsList;
                    if (list != null) {
                        // Totals start at zero, so an empty list sets both totals to 0 rather than
                        // leaving them unset.
                        Integer totalTime = 0;
                        Double totalDist = 0.0;
                        for (StatsVxTransferObject s : list) {
                            Integer time = s.getTime();
                            // Null values are skipped rather than failing the sum, e.g. times of
                            // 3600, null and 1800 give 5400 seconds.
                            if (time != null) {
                                totalTime += time;
                            }
                            Double dist = s.getDistance();
                            if (dist != null) {
                                totalDist += dist;
                            }
                        }
                        info.setTotalTime(totalTime);
                        info.setTotalDistance(totalDist);
                    }
                }
            }
        }

        // info is null when the first request failed; its error stays on this retriever.
        return info != null ? UserVxTransferObject.toEntity(info) : null;
    }

    /**
     * Matches the stats response body, whose "_embedded" object holds the "stats" array that the
     * loop sums.
     */
    private static class EmbededStats extends Response {
        @SerializedName("_embedded")
        public Embedded mEmbedded;
    }

    private static class Embedded {
        @SerializedName("stats")
        public List<StatsVxTransferObject> mStatsList;
    }
}
