// Stand-in for Universal Image Loader's QueueProcessingType (obfuscated; the project never names it):
// the order in which queued loads run.
package com.c.a.b.a;

public enum QueueType {
    FIFO, LIFO
}
