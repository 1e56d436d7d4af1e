// Stand-in for the host's multi-instance polled data.
package com.adventnet.nms.poll;

public class MultiplePolledData extends PolledData {
}
