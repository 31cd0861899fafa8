/*
 * A Room database of SubjectInfo rows with one DAO. A single database instance is built lazily and
 * shared.
 */
package yc.com.securitiesIndustry.database

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import yc.com.securitiesIndustry.model.bean.SubjectInfo

/**
 * Inserts skip any row whose primary key already exists, keeping the stored row.
 */
@Dao
interface SubjectDao {
    /**
     * Returns null when no row has the given id.
     */
    @Query("SELECT * FROM subject_info WHERE id = :id")
    suspend fun findById(id: Int): SubjectInfo?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(info: SubjectInfo)
}

/** The local store of the subjects seen in the index (with their category and position). */
@Database(entities = [SubjectInfo::class], version = 1, exportSchema = false)
abstract class SubjectDatabase : RoomDatabase() {
    abstract fun subjectDao(): SubjectDao

    companion object {
        /**
         * Returns the companion itself, so callers can write instance.getDatabase(context).
         */
        val instance get() = this
        @Volatile
        private var db: SubjectDatabase? = null

        fun getDatabase(context: Context): SubjectDatabase = db ?: synchronized(this) {
            db ?: Room.databaseBuilder(context.applicationContext, SubjectDatabase::class.java, "subject.db").build().also { db = it }
        }
    }
}
