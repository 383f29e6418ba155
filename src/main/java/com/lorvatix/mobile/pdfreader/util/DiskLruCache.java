package com.lorvatix.mobile.pdfreader.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A cache of one value per key in a directory, bounded in bytes. Each entry is a file named by its
 * key; an edit writes to key.tmp and commit renames it into place, so a reader never sees a
 * partial value. When the cache grows past its maximum size, the least recently used entries are
 * deleted. The order of use is kept in the files' modification times, so it survives reopening.
 */
public final class DiskLruCache implements Closeable {

    private static final String TEMP_SUFFIX = ".tmp";
    private static final Pattern KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,120}");

    private final File directory;
    private final long maxSize;
    /** Entry sizes by key, least recently used first. */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private final Set<String> editing = new HashSet<>();
    private long size;
    private boolean closed;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating the directory if needed, and indexes the entries
     * already there. Leftovers of unfinished edits are deleted.
     */
    public static DiskLruCache open(File directory, long maxSize) throws IOException {
        Preconditions.checkArgument(maxSize > 0, "maxSize <= 0");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Can not create the cache directory " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize);
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                if (file.getName().endsWith(TEMP_SUFFIX)) {
                    file.delete();
                } else if (file.isFile() && KEY_PATTERN.matcher(file.getName()).matches()) {
                    cache.entries.put(file.getName(), file.length());
                    cache.size += file.length();
                }
            }
        }
        cache.trimToSize();
        return cache;
    }

    /**
     * The entry's value, or null when there is none. The caller closes the snapshot.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkOpen(key);
        if (entries.get(key) == null) {
            return null;
        }
        File file = new File(directory, key);
        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // Deleted behind the cache's back.
            size -= entries.remove(key);
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return new Snapshot(in);
    }

    /**
     * An editor for the entry, or null while another edit of it is in progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkOpen(key);
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    /**
     * Deletes the entry; false if there was none.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkOpen(key);
        Long entrySize = entries.remove(key);
        if (entrySize == null) {
            return false;
        }
        File file = new File(directory, key);
        if (file.exists() && !file.delete()) {
            throw new IOException("Can not delete " + file);
        }
        size -= entrySize;
        return true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    private void checkOpen(String key) {
        Preconditions.checkState(!closed, "cache is closed");
        Preconditions.checkArgument(KEY_PATTERN.matcher(key).matches(), "invalid key: " + key);
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> eldest = entries.entrySet().iterator();
        while (size > maxSize && eldest.hasNext()) {
            Map.Entry<String, Long> entry = eldest.next();
            new File(directory, entry.getKey()).delete();
            size -= entry.getValue();
            eldest.remove();
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        editing.remove(editor.key);
        File temp = new File(directory, editor.key + TEMP_SUFFIX);
        if (!success) {
            temp.delete();
            return;
        }
        File file = new File(directory, editor.key);
        Long oldSize = entries.remove(editor.key);
        if (oldSize != null) {
            size -= oldSize;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            file.delete();
            throw new IOException("Can not commit " + file);
        }
        entries.put(editor.key, file.length());
        size += file.length();
        trimToSize();
    }

    /**
     * The value of an entry as it was when get was called.
     */
    public final class Snapshot implements Closeable {
        private final InputStream in;

        private Snapshot(InputStream in) {
            this.in = in;
        }

        /**
         * The value's stream; each entry has one value, index 0.
         */
        public InputStream getInputStream(int index) {
            Preconditions.checkArgument(index == 0, "an entry has one value");
            return in;
        }

        @Override
        public void close() {
            IoUtil.closeQuietly(in);
        }
    }

    /**
     * Writes a new value for an entry. It takes effect on commit; abort drops it.
     */
    public final class Editor {
        private final String key;
        private OutputStream out;
        /** Set when writing the value failed; such a value must not be committed. */
        public boolean hasErrors;
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream() throws IOException {
            Preconditions.checkState(!done, "edit already finished");
            if (out == null) {
                directory.mkdirs();
                out = new FilterOutputStream(new FileOutputStream(new File(directory, key + TEMP_SUFFIX))) {
                    @Override
                    public void write(int b) throws IOException {
                        try {
                            super.out.write(b);
                        } catch (IOException e) {
                            hasErrors = true;
                            throw e;
                        }
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        try {
                            super.out.write(b, off, len);
                        } catch (IOException e) {
                            hasErrors = true;
                            throw e;
                        }
                    }
                };
            }
            return out;
        }

        /**
         * Closes the stream and makes the written value the entry's value.
         */
        public void commit() throws IOException {
            finish(!hasErrors);
            if (hasErrors) {
                throw new IOException("Writing " + key + " failed");
            }
        }

        public void abort() throws IOException {
            finish(false);
        }

        private void finish(boolean success) throws IOException {
            Preconditions.checkState(!done, "edit already finished");
            done = true;
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    hasErrors = true;
                    success = false;
                }
            }
            completeEdit(this, success && out != null);
        }
    }
}
