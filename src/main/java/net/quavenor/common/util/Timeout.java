/*
 * Runs a subclass's execute on a new thread and waits up to a limit given in milliseconds.
 * startTimers stores the arguments on the instance and polls the worker's exit flag every 10 ms.
 * destroy is then called once in either outcome. On completion the method returns execute's result
 * or rethrows its RuntimeException; on expiry it interrupts the worker and throws
 * TimeoutException.
 */
package net.quavenor.common.util;

public abstract class Timeout {
    /**
     * 在限定时间内执行的方法
     * @param args 属性值
     */
    public abstract Object execute(Object... args);
    
    /**
     * 无论是否超时，执行后执行一下该方法
     * @param args 属性值
     */
    public abstract void destroy(Object... args);
    
    private Object[] args;
    
    protected Timeout() {
        
    }
    
    public static Object startTimers(int time, Timeout timeout, Object... args) throws TimeoutException {
        // Set before start so the worker thread sees the arguments.
        timeout.args = args;
        TimeoutThread tt = new TimeoutThread(timeout);
        tt.start();
        // A limit of zero or less skips the loop and times out at once.
        long t1 = System.currentTimeMillis() + time;
        while (System.currentTimeMillis() < t1) {
            if (tt.exit) {
                timeout.destroy(args);
                if (tt.error != null) {
                    throw tt.error;
                }
                return tt.obj;
            }
            // Interrupting the waiting thread is ignored and polling continues.
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        // Interrupt is only a request; in main the sleeping worker wakes, prints 9999 and finishes
        // after the caller has already thrown.
        tt.interrupt();
        timeout.destroy(args);
        throw new TimeoutException();
    }
    
    private static class TimeoutThread extends Thread {
        private Timeout timeout;
        /**
         * Set by the worker thread and read by the caller.
         */
        private volatile boolean exit = false;
        private volatile Object obj;
        private volatile RuntimeException error;
        public TimeoutThread(Timeout timeout) {
            this.timeout = timeout;
        }
        @Override
        public void run() {
            // An exception from execute is handed to the caller, which throws it after destroy.
            try {
                obj = timeout.execute(timeout.args);
            } catch (RuntimeException e) {
                error = e;
            }
            // exit is written after obj or error, and both are volatile, so once the caller sees
            // exit it also sees the result.
            exit = true;
        }
    }
    
    public static void main(String[] args) throws TimeoutException {
        System.out.println(
            startTimers(1000, new Timeout() {
                
                @Override
                public Object execute(Object... args) {
                    System.out.println(args[0]);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    System.out.println(9999);
                    return 1234;
                }

                @Override
                public void destroy(Object... args) {
                    System.out.println(222);                    
                }
                
            }, "asda")
        );
    }

}
