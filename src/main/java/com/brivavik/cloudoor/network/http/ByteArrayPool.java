package com.brivavik.cloudoor.network.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Pools byte arrays by length and evicts the least recently returned ones once their total length
 * passes the limit. Only arrays held in the pool count toward currentSize; arrays handed out do
 * not.
 */
public class ByteArrayPool
{
    /**
     * Creates a pool. The pool will grow to the specified limit.
     */
    public ByteArrayPool(final int sizeLimit)
    {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Returns a byte[] buffer at least len in size.
     */
    public synchronized byte[] getBuffer(final int len)
    {
        // The list is sorted by length, so the first match is the smallest array that fits.
        for (int i = 0; i < this.sizeSortedBuffers.size(); i++)
        {
            final byte[] buffer = this.sizeSortedBuffers.get(i);
            if (buffer.length >= len)
            {
                this.currentSize -= buffer.length;
                this.sizeSortedBuffers.remove(i);
                this.lruBuffers.remove(buffer);
                return buffer;
            }
        }
        // With no pooled array long enough, a new one of exactly len bytes is made.
        return new byte[len];
    }

    /**
     * Returns a buffer to the pool, throwing away old buffers if the pool is too large.
     */
    public synchronized void returnBuffer(final byte[] buffer)
    {
        // An array longer than the whole limit is dropped at once, since it could never stay in
        // the pool.
        if (buffer != null && buffer.length <= this.sizeLimit)
        {
            this.lruBuffers.add(buffer);

            int pos = Collections.binarySearch(this.sizeSortedBuffers, buffer, sizeComparator);
            if (pos < 0)
            {
                // binarySearch returns -(insertion point) - 1 on a miss. For lengths [512, 2048],
                // returning 1024 gives -2, so pos becomes 1.
                pos = -pos - 1;
            }
            this.sizeSortedBuffers.add(pos, buffer);

            this.currentSize += buffer.length;

            // Trimming runs after the add, so an array that fits the limit can evict older ones.
            trimToSize();
        }
    }

    /**
     * Removes buffers from least to most recently used until the cache is under the size limit.
     */
    private synchronized void trimToSize()
    {
        while (this.currentSize > this.sizeLimit)
        {
            // Each returned array is appended, so index 0 is the oldest.
            final byte[] buffer = this.lruBuffers.remove(0);
            this.sizeSortedBuffers.remove(buffer);
            this.currentSize -= buffer.length;
        }
    }

    /**
     * Orders buffers by size.
     */
    protected static final Comparator<byte[]> sizeComparator = new Comparator<byte[]>()
    {
        @Override
        public int compare(final byte[] buffer1, final byte[] buffer2)
        {
            // Array lengths are never negative, so this subtraction cannot overflow.
            return buffer1.length - buffer2.length;
        }
    };

    /**
     * The buffers, ordered by last use.
     */
    private List<byte[]> lruBuffers = new LinkedList<byte[]>();

    /**
     * The buffers, ordered by buffer size.
     */
    private List<byte[]> sizeSortedBuffers = new ArrayList<byte[]>(64);

    /**
     * The current size of the buffers in bytes.
     */
    private int currentSize = 0;

    /**
     * The size limit.
     */
    private final int sizeLimit;
}
