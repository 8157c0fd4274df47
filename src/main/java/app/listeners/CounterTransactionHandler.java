package app.listeners;

import com.zaldevo.simplistic.activities.MainActivity;

import shared.util.AppUtils;

public class CounterTransactionHandler implements b.e.c.s.s {
    public CounterTransactionHandler(MainActivity activity) {
    }

    @Override
    public b.e.c.s.t b(b.e.c.s.m mutableData) {
        int desiredCount;
        // A missing or non-integer counter is left as it is rather than started at 1. Otherwise
        // the count goes up by one, so 4 gives 5.
        Integer currentValue = b.e.c.s.y.b1.q.a.b(mutableData.a().getValue(), Integer.class);
        if (AppUtils.isNull(currentValue)) {
            return new b.e.c.s.t(true, mutableData.a(), null);
        }
        // increment the stored counter
        desiredCount = currentValue + 1;
        mutableData.b(desiredCount);
        return new b.e.c.s.t(true, mutableData.a(), null);
    }

    @Override
    public void a(b.e.c.s.d error, boolean committed, b.e.c.s.c currentData) {
    }
}
