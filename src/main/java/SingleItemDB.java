import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Each name maps to its own RecordStore, which holds at most one record.
 */
public class SingleItemDB
{
    //Private empty constructor to prevent instantation
    private SingleItemDB() {}
   
    //Save content into this database. Returns true if save succeeded or false if not.
    public static boolean save(String name, byte[] content)
    {
       
        RecordStore store;
        RecordEnumeration enm;
       
        try
        {
            //Open record store
            store = RecordStore.openRecordStore(name, true);
           
            //Get all records in store
            enm = store.enumerateRecords(null, null, false);
            //Delete old records
            while (enm.hasNextElement())
            {
                // Every old record is removed first, so load, which returns the first record,
                // always sees the newest content.
                store.deleteRecord(enm.nextRecordId());
            }
           
            //Add new record to the store
            store.addRecord(content, 0, content.length);
           
            //All done
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            return false;
        }
       
        return true;
    }
   
    //Get the content of this database. Returns null if there is no content stored in database or content could not be loaded for some other reason.
    public static byte[] load(String name)
    {
       
        RecordStore store;
        RecordEnumeration enm;
        byte[] data;
       
        // The store is opened without creating it, so a missing name throws a RecordStoreException
        // and the method returns null.
        try
        {
            //Open record store
            store = RecordStore.openRecordStore(name, false);
           
            //Get all records in store
            enm = store.enumerateRecords(null, null, false);
            //Check if there is no data in the store
            if (!enm.hasNextElement()) return null;
           
            //Extract the data
            data = enm.nextRecord();
           
            //All done
            store.closeRecordStore();
           
            return data;
        }
        catch (RecordStoreException e)
        {
        }
        return null;
    }
   
    //Delete content from this database. Returns true if deleting succeeded and false if deleting failed.
    public static boolean delete(String name)
    {
       
        // Deleting a name that has no store throws and returns false.
        try
        {
            //Delete records
            RecordStore.deleteRecordStore(name);
        }
        catch (RecordStoreException e)
        {
            return false;
        }
       
        return true;
    }
}
