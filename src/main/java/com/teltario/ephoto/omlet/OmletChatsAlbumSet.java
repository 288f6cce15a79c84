/*
 * Loads chat feeds from the content provider as albums, in pages of 12 ordered by RenderableTime,
 * newest first. loadSubMediaSets reads one page and keeps only feeds that have a picture, animated
 * gif or video with a hash. It builds or refreshes one OmletAlbum per kept feed and, when the page
 * is full, schedules LoadSubMediaSetsTask for the next page below the oldest timestamp seen. A
 * parallel AsyncTask per page counts each feed's media and pushes the counts into the albums.
 * Every background step compares mLoadSubMediaSetsSerial with the serial it started with, and
 * mTaskCount lets the last finishing task bump mDataVersion, empty mRecordItems and signal
 * mNotifier.
 */
package com.teltario.ephoto.omlet;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.AsyncTaskUtil;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;
import com.coremedia.iso.Hex;

import java.util.ArrayList;

import mobisocial.osm.IOsmService;

public class OmletChatsAlbumSet
  extends OmletAlbumSet
{
  /**
   * Watches OmletAPI.FEED_URI through a ChangeNotifier; the loading code later reads and clears
   * that notifier's dirty flag and sends fake changes through it.
   */
  public OmletChatsAlbumSet(Path path, EPhotoApp application)
  {
    super(path, application);
    this.mNotifier = new ChangeNotifier(this, OmletAPI.FEED_URI, application);
  }
  
  /**
   * Reads three unread counts from columns 5, 6 and 7 of the current feed row. Their sum goes into
   * unread, and the array itself is kept in feedIdToUnread under the feed id cast to int; for
   * example, counts 2, 0 and 3 give unread 5 and the array {2, 0, 3}.
   */
  private static void fillUnreads(Cursor feedCursor, OmletAlbumSet.OmletAlbumEntry entry)
  {
    int[] unreads = { feedCursor.getInt(5), feedCursor.getInt(6), feedCursor.getInt(7) };
    entry.unread = unreads[0] + unreads[1] + unreads[2];
    entry.feedIdToUnread = new SparseArray<int[]>();
    entry.feedIdToUnread.append((int)entry.id, unreads);
  }
  
  /**
   * Builds an entry from the current feed row alone, without an object query. numPhotos starts at
   * 1 and is replaced by the counting task in loadSubMediaSets when that task finds objects for
   * this feed.
   */
  protected static OmletAlbumSet.OmletAlbumEntry cursorToObject(Cursor feedCursor, ContentResolver resolver)
  {
    OmletAlbumSet.OmletAlbumEntry entry = new OmletAlbumSet.OmletAlbumEntry();
    entry.id = feedCursor.getLong(0);
    entry.title = feedCursor.getString(1);
    entry.numPhotos = 1;
    fillUnreads(feedCursor, entry);
    entry.feedIdentifier = feedCursor.getString(4);
    byte[] hash = feedCursor.getBlob(8);
    // A null blob in column 8 leaves coverUrl unset; otherwise the hex form of the hash is
    // appended to the blob uri prefix.
    if (hash != null) {
      entry.coverUrl = ("content://mobisocial.osm/blobs/" + Hex.encodeHex(hash));
    }
    // Only a zero in column 9 marks the feed read-only; any other value leaves it writable.
    entry.isReadOnly = feedCursor.getInt(9) == 0;
    return entry;
  }
  
  /**
   * Fills the same fields as the lighter overload, then queries this feed's media objects itself.
   * It counts only those whose blob is reported available, so it costs one extra query plus an
   * availability check per call.
   */
  protected static OmletAlbumSet.OmletAlbumEntry cursorToObject(EPhotoApp application, Cursor feedCursor)
  {
    OmletAlbumSet.OmletAlbumEntry entry = new OmletAlbumSet.OmletAlbumEntry();
    entry.id = feedCursor.getLong(0);
    entry.title = feedCursor.getString(1);
    entry.feedIdentifier = feedCursor.getString(4);
    entry.isReadOnly = feedCursor.getInt(9) == 0;
    fillUnreads(feedCursor, entry);
    byte[] hash = feedCursor.getBlob(8);
    if (hash != null) {
      entry.coverUrl = ("content://mobisocial.osm/blobs/" + Hex.encodeHex(hash));
    }
    // Matches objects of this feed typed picture, animated_gif or video that carry at least one of
    // the three hashes, newest serverTimestamp first.
    Cursor objectCursor = application.getContentResolver().query(OmletAPI.OBJECT_URI, new String[] { "thumbnailHash", "GifHash", "Id", "FeedId", "senderId", "FileHash" }, "FeedId = " + entry.id + " AND ( type = 'picture' OR type = 'animated_gif' OR type = 'video' )" + " AND ( " + "thumbnailHash" + " IS NOT NULL OR " + "GifHash" + " IS NOT NULL OR " + "FileHash" + " IS NOT NULL )", null, "serverTimestamp DESC");
    if (objectCursor != null)
    {
      try
      {
        boolean[] isThumbnailAvailable = countAvailableBlobs(application, objectCursor);
        // Reset to 0 and -1 so that a feed with no matching rows reports no photos and no first
        // picture.
        entry.numPhotos = 0;
        entry.firstPictureId = -1;
        if (objectCursor.moveToFirst())
        {
          // The flags are walked in step with the cursor rows, so flag i belongs to row i. For
          // example, flags {false, true, true} give numPhotos 2 and firstPictureId from the second
          // row, the newest available one.
          for (boolean isAvailable : isThumbnailAvailable)
          {
            if (isAvailable)
            {
              entry.numPhotos += 1;
              if (entry.firstPictureId < 0) {
                entry.firstPictureId = objectCursor.getInt(2);
              }
            }
            // The cursor advances for every flag, available or not, so that flags and rows stay
            // aligned.
            objectCursor.moveToNext();
          }
        }
      }
      finally
      {
        objectCursor.close();
      }
    }
    return entry;
  }
  
  /**
   * Looks up a single feed by Id through the full cursorToObject, including its photo count.
   * Returns null when the query yields no cursor or no row matches.
   */
  public static OmletAlbumSet.OmletAlbumEntry getAlbumData(EPhotoApp application, long id)
  {
    OmletAlbumSet.OmletAlbumEntry entry = null;
    Cursor cursor = application.getContentResolver().query(OmletAPI.FEED_URI, OMLET_ALBUM_PROJECTION, "Id=" + id, null, null);
    if (cursor != null)
    {
      try
      {
        if (cursor.moveToNext()) {
          entry = cursorToObject(application, cursor);
        }
      }
      finally
      {
        cursor.close();
      }
    }
    return entry;
  }
  
  @Override
  public String getName()
  {
    return this.mApplication.getResources().getString(R.string.omlet_chats);
  }
  
  @Override
  protected ArrayList<OmletAlbum> loadSubMediaSets()
  {
    // Long.MAX_VALUE makes the "RenderableTime <" filter accept every feed, so loading starts from
    // the newest one.
    return loadSubMediaSets(Long.MAX_VALUE, this.mLoadSubMediaSetsSerial);
  }
  
  /**
   * Returns this page's albums on the calling thread, and null when the serial is stale or when a
   * reload's final page has already been merged into mAlbums. Returns an empty list only when the
   * feed query fails during the first load.
   */
  protected ArrayList<OmletAlbum> loadSubMediaSets(long feedTimeStamp, final long serial)
  {
    // A newer load has started, so this page is abandoned before any query runs.
    if (this.mLoadSubMediaSetsSerial != serial) {
      return null;
    }
    Utils.assertNotInRenderThread();
    final ArrayList<OmletAlbumSet.OmletAlbumEntry> loadBuffer = new ArrayList<OmletAlbumSet.OmletAlbumEntry>(12);
    ContentResolver resolver = this.mApplication.getContentResolver();
    // At most 12 feeds older than feedTimeStamp, newest first. A result of exactly 12 rows is
    // later taken to mean more pages may follow.
    Cursor feedCursor = resolver.query(OmletAPI.FEED_URI, OMLET_ALBUM_PROJECTION, "RenderableTime < " + feedTimeStamp, null, "RenderableTime DESC LIMIT 12");
    if (feedCursor != null)
    {
      ArrayList<OmletAlbum> albums = null;
      try
      {
        if (feedCursor.moveToFirst())
        {
          String objectCursorSelection = null;
          do
          {
            // Only the newest matching object of each feed is fetched; feeds without one are
            // skipped and never become albums on this page.
            Cursor objectCursor = resolver.query(OmletAPI.OBJECT_URI, new String[] { "FeedId", "senderId", "thumbnailHash", "GifHash", "Id", "serverTimestamp", "FileHash" }, "FeedId = " + feedCursor.getLong(0) + " AND ( type = 'picture' OR type = 'animated_gif' OR type = 'video' )" + " AND ( " + "thumbnailHash" + " IS NOT NULL OR " + "GifHash" + " IS NOT NULL OR " + "FileHash" + " IS NOT NULL )", null, "serverTimestamp DESC LIMIT 1");
            if (objectCursor != null)
            {
              try
              {
                if (objectCursor.moveToFirst())
                {
                  byte[] hash = objectCursor.getBlob(2);
                  if (hash == null) {
                    hash = objectCursor.getBlob(3);
                  }
                  if (hash == null) {
                    hash = objectCursor.getBlob(6);
                  }
                  isBlobAvailable(this.mApplication, objectCursor);
                  OmletAlbumSet.OmletAlbumEntry entry = cursorToObject(feedCursor, resolver);
                  // Column 4 is the Id of that newest object, which becomes the album's first
                  // picture.
                  entry.firstPictureId = objectCursor.getInt(4);
                  loadBuffer.add(entry);
                  // Builds an OR list of the kept feed ids, closed at the end; for example, feeds
                  // 3 and 7 give "( FeedId = 3 OR FeedId = 7 )". It stays null when no feed was
                  // kept.
                  if (objectCursorSelection == null) {
                    objectCursorSelection = "( FeedId = " + feedCursor.getLong(0);
                  } else {
                    objectCursorSelection = objectCursorSelection + " OR FeedId = " + feedCursor.getLong(0);
                  }
                }
              }
              finally
              {
                objectCursor.close();
              }
            }
          } while (feedCursor.moveToNext());
          // The last row holds the oldest timestamp, which starts the next page.
          if (feedCursor.moveToPrevious()) {
            // After the do-while loop the cursor sits past the end, so moveToPrevious lands on the
            // last row; its column 10 is what the next page's RenderableTime filter uses.
            feedTimeStamp = feedCursor.getLong(10);
          }
          if (objectCursorSelection != null) {
            objectCursorSelection = objectCursorSelection + " )";
          }
          if (loadBuffer.size() > 0)
          {
            // Counts the pictures of every loaded feed in the background and updates the albums.
            AsyncTask<Object, Void, Void> queryObjectTask = new AsyncTask<Object, Void, Void>()
            {
              @Override
              protected Void doInBackground(Object... params)
              {
                try
                {
                  // Checked again on the worker thread, because a reload may have started while
                  // the task was queued.
                  if (OmletChatsAlbumSet.this.mLoadSubMediaSetsSerial != serial) {
                    return null;
                  }
                  // params[1] is the OR list of feed ids, or null for no feed filter. Sorting by
                  // FeedId keeps each feed's rows contiguous, which the grouping loop below relies
                  // on.
                  Cursor objectCursor = ((ContentResolver)params[0]).query(OmletAPI.OBJECT_URI, new String[] { "Id", "FeedId", "senderId", "thumbnailHash", "GifHash", "FileHash" }, (params[1] == null ? "" : (String)params[1] + " AND ") + "( " + "type = 'picture' OR type = 'animated_gif' OR type = 'video'" + " ) AND ( " + "thumbnailHash" + " IS NOT NULL OR " + "GifHash" + " IS NOT NULL OR " + "FileHash" + " IS NOT NULL )", null, "FeedId ASC , senderId ASC");
                  if (objectCursor != null)
                  {
                    try
                    {
                      if (objectCursor.moveToFirst())
                      {
                        // Counts rows per feed in one pass; feedId -1 means no group yet. For
                        // example, rows of feeds 3, 3 and 7 give 3 mapped to 2 and 7 mapped to 1.
                        long feedId = -1L;
                        int feedObjCount = 0;
                        LongSparseArray<Integer> feedObjCountList = new LongSparseArray<Integer>(objectCursor.getCount());
                        do
                        {
                          long newFeedId = objectCursor.getLong(1);
                          if (newFeedId != feedId)
                          {
                            if (feedId > 0L) {
                              feedObjCountList.append(feedId, feedObjCount);
                            }
                            feedId = newFeedId;
                            // countAvailableBlobsOfFeed moves the cursor through the whole feed
                            // group, so the position is saved and restored to keep this loop
                            // visiting every row.
                            int position = objectCursor.getPosition();
                            countAvailableBlobsOfFeed(OmletChatsAlbumSet.this.mApplication, objectCursor);
                            objectCursor.moveToPosition(position);
                            feedObjCount = 1;
                          }
                          else
                          {
                            feedObjCount++;
                          }
                        } while (objectCursor.moveToNext());
                        // The last group has no following feed change inside the loop, so its
                        // count is stored here.
                        if (feedId >= 0L) {
                          feedObjCountList.append(feedId, feedObjCount);
                        }
                        synchronized (OmletChatsAlbumSet.this)
                        {
                          // Waits in 50 ms steps, with wait releasing the monitor, until another
                          // path has set mAlbums. The serial is then checked again before albums
                          // are touched.
                          while (OmletChatsAlbumSet.this.mAlbums == null)
                          {
                            try
                            {
                              OmletChatsAlbumSet.this.wait(50L);
                            }
                            catch (InterruptedException e) {}
                          }
                          if (OmletChatsAlbumSet.this.mLoadSubMediaSetsSerial != serial) {
                            return null;
                          }
                        }
                        DataManager dataManager = OmletChatsAlbumSet.this.mApplication.getDataManager();
                        int n = loadBuffer.size();
                        for (int i = 0; i < n; i++)
                        {
                          OmletAlbumSet.OmletAlbumEntry entry = loadBuffer.get(i);
                          // Entries whose feed has no counted rows keep their current numPhotos.
                          Integer feedObjCountInteger = feedObjCountList.get(entry.id);
                          if (feedObjCountInteger != null) {
                            entry.numPhotos = feedObjCountInteger;
                          }
                          Path childPath = OmletChatsAlbumSet.this.mPath.getChild(entry.id);
                          OmletAlbum album;
                          synchronized (DataManager.LOCK)
                          {
                            // The peek happens under DataManager.LOCK.
                            album = (OmletAlbum)dataManager.peekMediaObject(childPath);
                            if (album == null) {
                              new OmletChatsAlbum(childPath, OmletChatsAlbumSet.this.mApplication, entry);
                            }
                          }
                          if (album != null) {
                            // An existing album receives the whole entry, including the new
                            // numPhotos, through forcedUpdateContent.
                            album.forcedUpdateContent(entry);
                          }
                        }
                        synchronized (OmletChatsAlbumSet.this)
                        {
                          // params[2] is true only for a full page during a reload. In that case
                          // the refresh waits until no reload pages are pending in
                          // mAlbumsToUpdate.
                          if ((OmletChatsAlbumSet.this.mLoadSubMediaSetsSerial == serial) && ((!(Boolean)params[2]) || (OmletChatsAlbumSet.this.mAlbumsToUpdate == null)))
                          {
                            // Refresh sequence: a new data version, every cached list in
                            // mRecordItems emptied along with the map, then fakeChange. The dirty
                            // flag is cleared again only when it was clear before, so a real
                            // pending change keeps it set.
                            OmletChatsAlbumSet.this.mDataVersion = MediaObject.nextVersionNumber();
                            for (int i = 0; i < OmletChatsAlbumSet.this.mRecordItems.size(); i++)
                            {
                              ArrayList<OmletAlbum> list = OmletChatsAlbumSet.this.mRecordItems.get(OmletChatsAlbumSet.this.mRecordItems.keyAt(i));
                              if (list != null) {
                                list.clear();
                              }
                            }
                            OmletChatsAlbumSet.this.mRecordItems.clear();
                            boolean clearDirtyFlag = !OmletChatsAlbumSet.this.mNotifier.isDirty();
                            OmletChatsAlbumSet.this.mNotifier.fakeChange();
                            if (clearDirtyFlag) {
                              OmletChatsAlbumSet.this.mNotifier.clearDirty();
                            }
                          }
                        }
                      }
                    }
                    finally
                    {
                      objectCursor.close();
                    }
                  }
                }
                finally
                {
                  synchronized (OmletChatsAlbumSet.this)
                  {
                    // Runs even after an early return or an exception; whichever task brings
                    // mTaskCount to zero performs the refresh.
                    if (OmletChatsAlbumSet.this.mTaskCount.decrementAndGet() == 0)
                    {
                      OmletChatsAlbumSet.this.mDataVersion = MediaObject.nextVersionNumber();
                      for (int i = 0; i < OmletChatsAlbumSet.this.mRecordItems.size(); i++)
                      {
                        ArrayList<OmletAlbum> list = OmletChatsAlbumSet.this.mRecordItems.get(OmletChatsAlbumSet.this.mRecordItems.keyAt(i));
                        if (list != null) {
                          list.clear();
                        }
                      }
                      OmletChatsAlbumSet.this.mRecordItems.clear();
                      boolean clearDirtyFlag = !OmletChatsAlbumSet.this.mNotifier.isDirty();
                      OmletChatsAlbumSet.this.mNotifier.fakeChange();
                      if (clearDirtyFlag) {
                        OmletChatsAlbumSet.this.mNotifier.clearDirty();
                      }
                    }
                  }
                }
                return null;
              }
            };
            // The count is raised before execution so that it cannot reach zero while this task is
            // still pending. The task receives the resolver, the feed OR list and the
            // reload-of-full-page flag.
            this.mTaskCount.incrementAndGet();
            AsyncTaskUtil.executeInParallel(queryObjectTask, resolver, objectCursorSelection, this.mFirstInitComplete ? feedCursor.getCount() == 12 : false);
          }
        }
        if (this.mLoadSubMediaSetsSerial == serial)
        {
          albums = new ArrayList<OmletAlbum>(loadBuffer.size());
          DataManager dataManager = this.mApplication.getDataManager();
          int n = loadBuffer.size();
          for (int i = 0; i < n; i++)
          {
            OmletAlbumSet.OmletAlbumEntry entry = loadBuffer.get(i);
            Path childPath = this.mPath.getChild(entry.id);
            OmletAlbum album;
            synchronized (DataManager.LOCK)
            {
              // A new album is built from the entry. An existing one is updated field by field,
              // except numPhotos, which the counting task supplies.
              album = (OmletAlbum)dataManager.peekMediaObject(childPath);
              if (album == null) {
                albums.add(new OmletChatsAlbum(childPath, this.mApplication, entry));
              }
            }
            if (album != null)
            {
              album.updateTitle(entry.title);
              album.updateCoverUrl(entry.coverUrl);
              album.updateIsReadOnly(entry.isReadOnly);
              album.updateUnread(entry.unread);
              album.updateFeedIdToUnread(entry.feedIdToUnread);
              album.haveUpdatedContent();
              albums.add(album);
            }
          }
          synchronized (this)
          {
            // Stale serial: drop the page. Full page: schedule the next page from the oldest
            // timestamp and return this one. On a reload's last page, pending pages plus this page
            // replace mAlbums, a refresh follows and null is returned because the merge is already
            // done. On the first load's last page, only mFirstInitComplete is set.
            if (this.mLoadSubMediaSetsSerial != serial)
            {
              albums = null;
            }
            else if (feedCursor.getCount() == 12)
            {
              executeLoadSubMediaSetsTask(feedTimeStamp, serial);
            }
            else if (this.mFirstInitComplete)
            {
              if (this.mAlbums != null)
              {
                this.mAlbums.clear();
                this.mAlbums = null;
              }
              if (this.mAlbumsToUpdate != null) {
                this.mAlbumsToUpdate.addAll(albums);
              } else {
                this.mAlbumsToUpdate = albums;
              }
              this.mAlbums = this.mAlbumsToUpdate;
              this.mAlbumsToUpdate = null;
              this.mDataVersion = nextVersionNumber();
              for (int i = 0; i < this.mRecordItems.size(); i++)
              {
                ArrayList<OmletAlbum> list = this.mRecordItems.get(this.mRecordItems.keyAt(i));
                if (list != null) {
                  list.clear();
                }
              }
              this.mRecordItems.clear();
              boolean clearDirtyFlag = !this.mNotifier.isDirty();
              this.mNotifier.fakeChange();
              if (clearDirtyFlag) {
                this.mNotifier.clearDirty();
              }
              albums = null;
            }
            else
            {
              this.mFirstInitComplete = true;
            }
          }
        }
      }
      finally
      {
        feedCursor.close();
      }
      return albums;
    }
    // The feed query gave no cursor. During a reload, whatever is pending in mAlbumsToUpdate
    // replaces mAlbums and null is returned; on the first load, loading is marked complete with an
    // empty page.
    synchronized (this)
    {
      if (this.mFirstInitComplete)
      {
        if (this.mAlbums != null)
        {
          this.mAlbums.clear();
          this.mAlbums = null;
        }
        this.mAlbums = this.mAlbumsToUpdate;
        this.mAlbumsToUpdate = null;
        this.mDataVersion = nextVersionNumber();
        for (int i = 0; i < this.mRecordItems.size(); i++)
        {
          ArrayList<OmletAlbum> list = this.mRecordItems.get(this.mRecordItems.keyAt(i));
          if (list != null) {
            list.clear();
          }
        }
        this.mRecordItems.clear();
        boolean clearDirtyFlag = !this.mNotifier.isDirty();
        this.mNotifier.fakeChange();
        if (clearDirtyFlag) {
          this.mNotifier.clearDirty();
        }
        return null;
      }
      this.mFirstInitComplete = true;
    }
    return new ArrayList<OmletAlbum>(0);
  }
  
  @Override
  protected void executeLoadSubMediaSetsTask(int serial)
  {
    // The int serial widens to long, and loading starts from the newest feed.
    executeLoadSubMediaSetsTask(Long.MAX_VALUE, serial);
  }
  
  private void executeLoadSubMediaSetsTask(long firstFeedTimestamp, long serial)
  {
    this.mTaskCount.incrementAndGet();
    // Parameters are the start timestamp, 1 for a reload or 0 for the first load (fixed at
    // scheduling time), and the serial.
    AsyncTaskUtil.executeInParallel(new LoadSubMediaSetsTask(), new Long[] { Long.valueOf(firstFeedTimestamp), Long.valueOf(this.mFirstInitComplete ? 1L : 0L), Long.valueOf(serial) });
  }
  
  /**
   * Starting at the current row, collects blob uris for consecutive rows of the same feed and
   * stops at the first row of another feed or at the end. It asks the service for availability,
   * one flag per collected uri, and hands the flags to requestBlobs. Returns null when the cursor
   * or service is null or anything throws.
   */
  protected static boolean[] countAvailableBlobsOfFeed(EPhotoApp application, Cursor cursor)
  {
    boolean[] isThumbnailAvailable = null;
    try
    {
      if (cursor != null)
      {
        IOsmService osmService = OmletServiceBinder.getInstance(application.getAndroidContext());
        if (osmService != null)
        {
          int thumbnailHashColumnIndex = cursor.getColumnIndex("thumbnailHash");
          int gifHashColumnIndex = cursor.getColumnIndex("GifHash");
          int idColumnIndex = cursor.getColumnIndex("Id");
          int feedIdColumnIndex = cursor.getColumnIndex("FeedId");
          int senderIdColumnIndex = cursor.getColumnIndex("senderId");
          int fileHashColumnIndex = cursor.getColumnIndex("FileHash");
          // Sized to the whole cursor as an upper bound, then trimmed to the number of hashes
          // found.
          Uri[] uris = new Uri[cursor.getCount()];
          int count = 0;
          int feedId = cursor.getInt(feedIdColumnIndex);
          // Collect the blob uris of the following rows that belong to the same feed.
          do
          {
            if (cursor.getInt(feedIdColumnIndex) != feedId) {
              break;
            }
            byte[] hash = cursor.getBlob(thumbnailHashColumnIndex);
            if (hash == null) {
              hash = cursor.getBlob(gifHashColumnIndex);
            }
            if (hash == null) {
              hash = cursor.getBlob(fileHashColumnIndex);
            }
            if (hash != null)
            {
              uris[count] = Uri.parse("content://mobisocial.osm/blobs/" + Hex.encodeHex(hash));
              count++;
            }
          } while (cursor.moveToNext());
          if (count != uris.length)
          {
            Uri[] newUris = new Uri[count];
            System.arraycopy(uris, 0, newUris, 0, count);
            uris = newUris;
          }
          isThumbnailAvailable = osmService.isBlobAvailableMulti(uris);
          requestBlobs(application, cursor, isThumbnailAvailable, uris, idColumnIndex, feedIdColumnIndex, senderIdColumnIndex);
          return isThumbnailAvailable;
        }
      }
    }
    catch (Exception e) {}
    return isThumbnailAvailable;
  }
  
  /**
   * Loads one page through loadSubMediaSets on a worker thread. On the first load the page is
   * appended straight to mAlbums; during a reload it is appended to mAlbumsToUpdate, and the first
   * reload page creates that list.
   */
  protected final class LoadSubMediaSetsTask
    extends AsyncTask<Long, Void, Void>
  {
    protected LoadSubMediaSetsTask() {}
    
    @Override
    protected Void doInBackground(Long... params)
    {
      try
      {
        ArrayList<OmletAlbum> list = OmletChatsAlbumSet.this.loadSubMediaSets(params[0].longValue(), params[2].longValue());
        synchronized (OmletChatsAlbumSet.this)
        {
          // A newer load has replaced this one, so the page is discarded.
          if (OmletChatsAlbumSet.this.mLoadSubMediaSetsSerial != params[2].longValue()) {
            return null;
          }
          if (list != null) {
            if (params[1].longValue() == 0L)
            {
              OmletChatsAlbumSet.this.mAlbums.addAll(list);
            }
            else if (OmletChatsAlbumSet.this.mAlbumsToUpdate != null)
            {
              OmletChatsAlbumSet.this.mAlbumsToUpdate.addAll(list);
            }
            else
            {
              OmletChatsAlbumSet.this.mAlbumsToUpdate = list;
            }
          }
        }
      }
      finally
      {
        synchronized (OmletChatsAlbumSet.this)
        {
          // The last running task performs the same refresh as the counting task, whether this one
          // finished normally, returned early or threw.
          if (OmletChatsAlbumSet.this.mTaskCount.decrementAndGet() == 0)
          {
            OmletChatsAlbumSet.this.mDataVersion = MediaObject.nextVersionNumber();
            for (int i = 0; i < OmletChatsAlbumSet.this.mRecordItems.size(); i++)
            {
              ArrayList<OmletAlbum> records = OmletChatsAlbumSet.this.mRecordItems.get(OmletChatsAlbumSet.this.mRecordItems.keyAt(i));
              if (records != null) {
                records.clear();
              }
            }
            OmletChatsAlbumSet.this.mRecordItems.clear();
            boolean clearDirtyFlag = !OmletChatsAlbumSet.this.mNotifier.isDirty();
            OmletChatsAlbumSet.this.mNotifier.fakeChange();
            if (clearDirtyFlag) {
              OmletChatsAlbumSet.this.mNotifier.clearDirty();
            }
          }
        }
      }
      return null;
    }
  }
}
