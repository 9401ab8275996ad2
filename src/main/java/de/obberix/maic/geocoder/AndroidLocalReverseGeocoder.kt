/*
 * Builds the SqlDriver for the offline geocoder. On first use it copies the bundled database asset
 * into the app's database directory. It then opens that file through a framework open helper whose
 * callback does nothing, and hands the driver to LocalReverseGeocoder.
 */
package de.obberix.maic.geocoder

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Reverse geocoder that maps a coordinate to a [Geolocation] without an internet connection,
 * using a SQLite database shipped in the app assets.
 */
class AndroidLocalReverseGeocoder(context: Context, language: ReverseGeocoderLanguage) :
    LocalReverseGeocoder(context.createSqlDriver(), language) {

    companion object {
        /**
         * Version 1 with empty onCreate and onUpgrade, so the open helper never builds or migrates
         * a schema; the tables come from the asset as they are.
         */
        private val EMPTY_CALLBACK = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) { }
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) { }
        }

        private fun Context.createSqlDriver(): SqlDriver {
            val databaseFile = getDatabaseFile(this)
            // This must run before the helper opens the name. Opening first would create an empty
            // database at that path, exists() would then hold, and the asset would never be
            // copied.
            this.installDatabase(databaseFile)

            val configuration = SupportSQLiteOpenHelper.Configuration
                .builder(this)
                .name(databaseFile.name)
                .callback(EMPTY_CALLBACK)
                .build()

            val sqliteOpenHelper = FrameworkSQLiteOpenHelperFactory().create(configuration)
            return AndroidSqliteDriver(sqliteOpenHelper)
        }

        // Copies the bundled database from the assets on first use.
        @Synchronized
        private fun Context.installDatabase(file: File) {
            if (!file.exists()) {
                file.parentFile?.mkdirs()

                // Copying to a temp file and then renaming means an interrupted copy leaves
                // nothing under the final name, so the next start copies again.
                val tempFile = File(file.path + ".tmp")
                this.assets.open("world_international.sqlite3").use { input ->
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                }
                if (!tempFile.renameTo(file)) {
                    throw IOException("Could not move database into place: ${file.path}")
                }
            }
        }

        private fun getDatabaseFile(context: Context): File {
            val databaseName = "world_international_2.sqlite3"
            return context.getDatabasePath(databaseName)
        }
    }
}
