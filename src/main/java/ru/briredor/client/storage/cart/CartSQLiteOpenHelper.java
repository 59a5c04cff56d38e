/*
 * Opens the cart SQLite database and lets the Cupboard library create or upgrade its tables from
 * five registered entity classes.
 */
package ru.briredor.client.storage.cart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.briredor.client.entities.cafes.CafeNetwork;
import ru.briredor.client.entities.chat.CafeNetworks;
import ru.briredor.client.storage.MigrationInfo;
import ru.briredor.client.storage.cart.entities.CafeForStorage;
import ru.briredor.client.storage.cart.entities.ProductForStorage;
import ru.briredor.client.storage.cart.entities.PromoActionForStorage;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class CartSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * The version comes from MigrationInfo, and raising it is what makes Android call onUpgrade on
     * an existing database.
     */
    private static final int DATABASE_VERSION = MigrationInfo.getDatabaseCartVersion();
    private static final String DATABASE_NAME = "briredor_cart.db";

    static {
        // The static block runs once when the class loads, before any helper exists, so
        // createTables and upgradeTables can see every entity.
        cupboard().register(CafeNetwork.class);
        cupboard().register(CafeNetworks.class);

        cupboard().register(CafeForStorage.class);
        cupboard().register(PromoActionForStorage.class);
        cupboard().register(ProductForStorage.class);
    }

    public CartSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        cupboard().withDatabase(sqLiteDatabase).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The same call runs for any version jump, with no per-version steps, so the schema
        // follows whatever the registered classes declare.
        cupboard().withDatabase(sqLiteDatabase).upgradeTables();
    }

}
