/*
 * Pairs two long values, start and end, with no check that start comes before end.
 */
package cn.callatro.jmk.data;

public class WYTime {

    public long start, end;

    public WYTime(long start, long end) {
        this.start = start;
        this.end = end;
    }

}
