package com.velvadex.mmdk.route;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.data.api31.GsonFactory;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Date;

/**
 * DAO for managing routes.
 * This will store routes in a database as well as a JSON file for later retrieval.
 * <br>
 */
class Mmdk31_RouteDataDao {

    /** {@link Dao} object for interacting with the database */
    private Dao<RouteRecord, Long> mDatabaseDao;

    /** The directory where routes are stored */
    private String mRoutesDir;

    /** Constructor */
    public Mmdk31_RouteDataDao(Context context) {

        // Any database failure here becomes unchecked, so construction either succeeds with a DAO
        // or throws.
        try {
            File files = context.getFilesDir();
            Mmdk31_RouteDatabase db = Mmdk31_RouteDatabase.getInstance(context);
            mDatabaseDao = db.getDao(RouteRecord.class);
            mRoutesDir = files.getAbsolutePath() + "/routes";
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // =====================================================================================================================
    // Database methods

    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Only creation from nothing is handled. Upgrades from a version above zero leave the
        // table as it is.
        if (oldVersion <= 0) {
            // Create the most recent version of the routes table if upgrading from no database existing
            try {
                TableUtils.createTable(connectionSource, RouteRecord.class);
            } catch (SQLException e) {
                Log.exception(e);
                throw new RuntimeException(getClass().getSimpleName() + " failed", e);
            }
        }
    }

    // =====================================================================================================================
    // DAO methods

    /**
     * Store a route
     * @param route
     * @return The number of records modified
     */
    public int createOrUpdate(Mmdk31_RouteData route) {

        int updated = 0;

        // The route file is written before the database row, so a row never points to a file that
        // was never written.
        try {
            Date now = new Date();

            Long id = route.getId();
            // Zero is treated like null, as "no local id". A new id is set on the route itself
            // before anything is stored.
            if (id == null || id.longValue() == 0) {
                id = Long.valueOf(getUnusedId());
                route.setId(id);
            }

            RouteRecord routeRecord = mDatabaseDao.queryForId(route.getId());
            if (routeRecord == null) {
                // DB does not yet have a record for this, create a new one
                routeRecord = new RouteRecord();
                routeRecord.setId(route.getId());
                routeRecord.setCreateDate(now);
            }

            // Write the route to the file
            String filePath = routeRecord.getFilePath();
            // An existing record keeps its file path, so updates overwrite the same file.
            if (filePath == null) {
                // No file yet for this record, so create a new path
                filePath = getRouteFile(route.getId());
                routeRecord.setFilePath(filePath);
            }

            // If the write fails, nothing is saved to the database and the result is 0. The route
            // keeps the id assigned above.
            boolean written = writeFile(route, filePath);

            if (written) {
                // Route written to file successfully, now save the record to the DB
                routeRecord.setRouteId(route.getRouteId());
                routeRecord.setUpdateDate(now);

                Dao.CreateOrUpdateStatus status = mDatabaseDao.createOrUpdate(routeRecord);

                updated = status.getNumLinesChanged();

                // Rolls back both the file and any row so the two stores stay consistent.
                if (updated <= 0) {
                    // No database rows were updated, indicating the database did not save the changes successfully.
                    deleteFile(filePath);
                    mDatabaseDao.deleteById(routeRecord.getId());
                }
            }
        } catch (SQLException e) {
            Log.exception(e);
            updated = 0;
        }

        return updated;
    }

    /**
     * Delete a route
     * @param route The route to delete
     * @return The number of records deleted
     */
    public int delete(Mmdk31_RouteData route) {
        int updated = 0;

        Long id = route.getId();
        // With no local id, the server route id is used to find the record.
        if (id == null) {
            Long serverId = route.getRouteId();
            if (serverId != null) {
                RouteRecord record = getRouteRecordFromServerId(serverId.longValue());
                if (record != null) {
                    id = record.getId();
                }
            }
        }

        if (id != null) {
            updated = delete(id.longValue());
            if (updated > 0) {
                // Clears the local id so a later save creates a new record.
                route.setId(null);
            }
        }

        return updated;
    }

    /**
     * Delete a route from the id generated in this application
     * @param id
     * @return The number of records deleted
     */
    protected int delete(long id) {

        int updated = 0;

        try {
            RouteRecord routeRecord = mDatabaseDao.queryForId(id);
            // A missing record gives null, which the record overload treats as zero deleted.
            updated = delete(routeRecord);
        } catch (SQLException e) {
            Log.exception(e);
        }
        return updated;
    }

    /**
     * Delete a route from the route record
     * @param routeRecord
     * @return The number of records deleted
     */
    protected int delete(RouteRecord routeRecord) {
        int updated = 0;
        if (routeRecord != null) {
            try {
                // The file is removed before the row. If the row delete fails, the record remains
                // without its file, and get() later removes it.
                deleteFile(routeRecord.getFilePath());
                updated = mDatabaseDao.delete(routeRecord);
            } catch (SQLException e) {
                Log.exception(e);
            }
        }
        return updated;
    }

    /**
     * Delete a route from the id generated for this route from the server
     * @param serverId
     * @return The number of records deleted
     */
    public int deleteFromServerId(long serverId) {
        RouteRecord routeRecord = getRouteRecordFromServerId(serverId);
        return delete(routeRecord);
    }

    /**
     * Get a route from an id generated on this application
     * @param id The id for this route generated for this application
     * @return The route
     */
    public Mmdk31_RouteData get(long id) {

        Mmdk31_RouteData ret = null;

        try {
            RouteRecord routeRecord = mDatabaseDao.queryForId(id);
            if (routeRecord != null) {
                ret = readFile(routeRecord.getFilePath());
                // A missing or unreadable file makes the record useless, so it is dropped.
                if (ret == null) {
                    // Remove this since we couldn't find the file
                    delete(routeRecord);
                }
            }
        } catch (SQLException e) {
            Log.exception(e);
        }

        return ret;
    }

    /**
     * Get a route from an id generated on the server for this route
     * @param serverId The id of the route in the server
     * @return The route
     */
    public Mmdk31_RouteData getFromServerId(long serverId) {
        Mmdk31_RouteData ret = null;
        RouteRecord routeRecord = getRouteRecordFromServerId(serverId);
        if (routeRecord != null) {
            ret = get(routeRecord.getId());
        }
        return ret;
    }

    // =====================================================================================================================
    // Helper methods

    /**
     * Get the directory where the routes are stored
     * @return The directory path
     */
    protected String getRouteDir() {
        return mRoutesDir;
    }

    /**
     * Get the file path in which to store the route
     * @param id The id for the route assigned by this application
     * @return The file path
     */
    protected String getRouteFile(long id) {
        // Example: id 42 gives "<filesDir>/routes/route_42".
        return mRoutesDir + "/route_" + id;
    }

    /**
     * Get a route record
     * @param id The id from this application to get the record for
     * @return The record for this route
     */
    protected RouteRecord getRouteRecord(long id) {
        RouteRecord ret = null;

        try {
            ret = mDatabaseDao.queryForId(id);
        } catch (SQLException e) {
            Log.exception(e);
        }

        return ret;
    }

    /**
     * Get a route record, with an id generated from the server
     * @param serverId The id for this route generated from the server
     * @return The record for this route
     */
    protected RouteRecord getRouteRecordFromServerId(long serverId) {
        RouteRecord ret = null;

        try {
            QueryBuilder<RouteRecord, Long> query = mDatabaseDao.queryBuilder();
            // Several records could share a server id. Only the first match is returned.
            query.where().eq(RouteRecord.COLUMN_SERVER_ROUTE_ID, serverId);
            ret = mDatabaseDao.queryForFirst(query.prepare());
        } catch (SQLException e) {
            Log.exception(e);
        }

        return ret;
    }


    /**
     * Get an unused ID.
     * @return The un-used ID
     */
    protected long getUnusedId() {
        // Zero is the "unused" marker, so the loop retries until it gets a non-zero id with no
        // existing record. A failed lookup counts as unused.
        long id = 0;
        do {
            id = Utility.generateId();
            if (id != 0) {
                // Make sure the id isn't already used
                if (getRouteRecord(id) != null) {
                    // This is already used
                    id = 0;
                }
            }
        } while (id == 0);

        return id;
    }

    /**
     * Delete a file
     * @param filePath Delete a file
     * @return true if successful
     */
    protected boolean deleteFile(String filePath) {
        if (!Utility.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        // Always returns true, whether or not a file existed or was removed.
        return true;
    }

    /**
     * Read a file at the specified absolute path
     * @param filePath
     * @return The Route object read, or null if the route could not be reconstructed
     */
    protected Mmdk31_RouteData readFile(String filePath) {

        Mmdk31_RouteData ret = null;

        if (!Utility.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                InputStream is = null;
                try {
                    Gson gson = GsonFactory.getInstance();
                    is = new FileInputStream(file);
                    final Reader streamReader = new InputStreamReader(is);
                    // Uses the platform default charset, the same as the FileWriter in writeFile.
                    ret = gson.fromJson(streamReader, Mmdk31_RouteData.class);
                } catch (FileNotFoundException e) {
                    // This should never happen since we checked the file existed
                    Log.exception("Major Error, we checked to see if the file existed", e);
                } catch (JsonParseException e) {
                    Log.exception(e);
                    ret = null;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Write a route to a file
     * @param route
     * @param filePath
     * @return true if successful
     */
    protected boolean writeFile(Mmdk31_RouteData route, String filePath) {

        boolean ret = true;

        FileWriter fileWriter = null;
        try {
            // Create file
            Gson gson = GsonFactory.getInstance();
            File file = new File(filePath);

            File parentDir = file.getParentFile();
            // Creates the routes directory on first save.
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            // FileWriter truncates, so an update replaces the whole JSON.
            fileWriter = new FileWriter(file);

            gson.toJson(route, fileWriter);

        } catch (IOException | JsonIOException e) {
            Log.log("Could not save file " + filePath);
            ret = false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        return ret;
    }


    // =====================================================================================================================
    // Database table representation of a route

    @DatabaseTable(tableName = RouteRecord.TABLE_NAME)
    protected static class RouteRecord extends AbstractEntity {

        /** Default serial version UID */
        private static final long serialVersionUID = 1L;

        public static final String TABLE_NAME = "routes";

        /**
         * Column queried by getRouteRecordFromServerId; renaming it changes the table schema.
         */
        private static final String COLUMN_SERVER_ROUTE_ID = "server_id";
        private static final String COLUMN_FILE_PATH = "file_path";

        @DatabaseField(columnName = COLUMN_SERVER_ROUTE_ID)
        private Long mServerId;

        @DatabaseField(columnName = COLUMN_FILE_PATH)
        private String mFilePath;

        public RouteRecord() { }

        public Long getServerId() {
            return (mServerId != null) ? Long.valueOf(mServerId.longValue()) : null;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public void setFilePath(String filePath) {
            mFilePath = filePath;
        }

        public void setRouteId(Long routeId) {
            mServerId = (routeId != null) ? Long.valueOf(routeId.longValue()) : null;
        }
    }
}
