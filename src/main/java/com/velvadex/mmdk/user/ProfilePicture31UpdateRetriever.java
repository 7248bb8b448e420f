/*
 * Uploads a new profile picture for the user id set beforehand. The bitmap is scaled to fit within
 * 1000 by 1000 pixels, compressed to a JPEG of at most 1 MiB, and wrapped as a single
 * multipart/form-data part. It is then POSTed to the picture address and the JSON reply is parsed.
 * The result is null when any step fails before the reply is parsed, false when the reply carries
 * no picture URL, and true otherwise.
 */
package com.velvadex.mmdk.user;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.GsonFactory;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfilePicture31UpdateRetriever extends MmdkUserInfoManager.ProfilePictureUpdateRetreiver
{
	/**
	 * The same string goes into the Content-Type header and into the opening and closing
	 * delimiters of the body.
	 */
	static final String BOUNDARY = "*****++++++************++++++++++++";
    static final String END = "\r\n";
    static final String TWO_HYPHENS = "--";
	private static final int MAX_HEIGHT = 1000;
	/**
	 * 1024 * 1024 * 1 = 1,048,576 bytes, the upper limit for the compressed JPEG.
	 */
	private static final long MAX_SIZE = 1024*1024*1;
	private static final int MAX_WIDTH = 1000;
	private MmdkSignature mSignature;
	
	public ProfilePicture31UpdateRetriever(MmdkSignature signature, int flags)
	{
		super(flags);
		mSignature = signature;
	}

	@Override
	protected Boolean retrieveData(Bitmap bitmap) 
	{
		Boolean result = null;
		
		// setUserId must run before execute; without an id, no request is sent.
		if (mUserId == null)
			setError(MmdkErrorType.REQUEST_ERROR, new RuntimeException("No user id and no way to get Self right now"));
		else
		{
			Bitmap toUpload = scaleBitmap(bitmap); 
			
			if (toUpload == null)
				setError(MmdkErrorType.REQUEST_ERROR, new RuntimeException("Unable to scale down the provided bitmap"));
			else
			{
				ByteArrayOutputStream bos = compressBitmap(toUpload);
				
				if (bos == null)
					setError(MmdkErrorType.REQUEST_ERROR, new RuntimeException("Unable to compress the provided bitmap"));
				else
				{
					MmdkSignature.Request req = new MmdkSignature.Request(Api31.getProfilePictureUrl(mUserId));
					req.setVerb(HttpVerb.POST);
					req.addHeader("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
					
					StringBuilder sb = new StringBuilder();
					// The opening delimiter and part header end with a blank line (CRLF CRLF), so
					// the JPEG bytes start right after it.
					sb.append(TWO_HYPHENS).append(BOUNDARY).append(END);
					sb.append("Content-Disposition: image/jpg; name=\"profile_picture\"; filename=\"avatar.jpg\"").append(END).append(END);
					byte[] start = sb.toString().getBytes();

					sb = new StringBuilder();
					sb.append(END);
					// The CRLF ends the data, then "--" + BOUNDARY + "--" closes the multipart
					// body.
					sb.append(TWO_HYPHENS).append(BOUNDARY).append(TWO_HYPHENS).append(END);
					byte[] end = sb.toString().getBytes();

					byte[] body = bos.toByteArray();
					// The three arrays are copied back to back into one buffer in the order
					// header, image and trailer.
					byte[] combined = new byte[start.length + body.length + end.length];
					System.arraycopy(start, 0, combined, 0, start.length);
					System.arraycopy(body, 0, combined, start.length, body.length);
					System.arraycopy(end, 0, combined, start.length + body.length, end.length);
					
					req.setBody(combined);
					MmdkSignature.ResponseData resp = mSignature.performRequest(req);
					
					// setErrors returns true once it has recorded an error; in that case result
					// stays null.
					if (!Api31.setErrors(this, req, resp))
					{
						result = false;
						Gson gson = GsonFactory.getInstance();
						Reader reader = new InputStreamReader(resp.getInputStream());
						PhotoResponse pictureResult = gson.fromJson(reader, PhotoResponse.class);
						String url = pictureResult.getUrl();
						
						// With no URL in the reply, the server's field errors are joined into the
						// exception message, and result stays false.
						if (Utility.isEmpty(url))
							setError(MmdkErrorType.REQUEST_ERROR, new RuntimeException(pictureResult.getErrors()));
						else
							result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns a new bitmap either way. The scale comes from the side that exceeds its limit by
	 * more, for example 2000x1500 exceeds by 1000 against 500, so the scale is 1000/2000 = 0.5 and
	 * the result is 1000x750. For 800x1200, the scale is 1000/1200, giving 666x1000, because the
	 * int cast truncates.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap)
	{
		Bitmap scaled = null;
		
		if (bitmap.getWidth() > MAX_WIDTH || bitmap.getHeight() > MAX_HEIGHT)
		{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			double scale = 1.0;
			
			if (width - MAX_WIDTH > height - MAX_HEIGHT)
				scale = (double) MAX_WIDTH / (double) width;
			else
				scale = (double) MAX_HEIGHT / (double) height;
			
			int scaledWidth = (int) (width * scale);
			int scaledHeight = (int) (height * scale);
			scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
		}
		else
			scaled = bitmap.copy(bitmap.getConfig(), false);
		
		return scaled;
	}
	
	/**
	 * Tries JPEG qualities 90, 80 and so on down to 10, at most nine attempts, and returns the
	 * first stream of at most MAX_SIZE bytes. If quality 10 is still too large, the loop stops at
	 * 0 and null is returned.
	 */
	protected ByteArrayOutputStream compressBitmap(Bitmap bitmap)
	{
		ByteArrayOutputStream bos = null;
		int compression = 90;
		
		// Lower the JPEG quality step by step until the result fits MAX_SIZE
		while(bos == null && compression > 0)
		{
			bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, compression, bos);
			
			if (bos.toByteArray().length > MAX_SIZE)
			{
				compression -= 10;
				bos = null;
			}
		}
		
		return bos;
	}

	/**
	 * Gson fills these fields from the reply's "error", "status" and "profile_picture" keys.
	 */
	private static class PhotoResponse
	{
		@SerializedName("error")
		private Map<String, List<String>> mErrors;
		
		@SerializedName("status")
		private Integer mStatus;
		
		@SerializedName("profile_picture")
		private Url mUrl;
		
		public Integer getStatus()
		{
			return mStatus != null ? mStatus.intValue() : null;
		}
		
		public String getUrl()
		{
			return mUrl != null ? mUrl.getUrl() : null;
		}
		
		/**
		 * Appends "key:" and then " error" for each entry with a non-empty list, with no separator
		 * between keys, so {email:[taken]} gives "email: taken". It returns null for a null or
		 * empty map, and an empty string when every list is empty.
		 */
		public String getErrors()
		{
			String errors = null;
			
			if (mErrors != null && !mErrors.isEmpty())
			{
				StringBuilder sb = new StringBuilder();
				Iterator<String> iterator = mErrors.keySet().iterator();
				
				while (iterator.hasNext())
				{
					String key = iterator.next();
					List<String> fieldErrors = mErrors.get(key);
					
					if (!Utility.isEmpty(fieldErrors))
					{
						sb.append(key).append(":");
						
						for (String error : fieldErrors)
							sb.append(" ").append(error);
					}
				}
				
				errors = sb.toString();
			}
			
			return errors;
		}
	}
	
	/**
	 * Maps the nested {"url": ...} object inside "profile_picture".
	 */
	private static class Url
	{
		@SerializedName("url")
		private String mUrl;
		
		public String getUrl()
		{
			return mUrl;
		}
	}
}
