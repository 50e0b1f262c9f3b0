package jApp;

/**
 * A binary, non-reentrant lock: lockAndWait blocks until the lock is free, release frees it.
 */
class Lock
{
    private boolean m_Locked = false;

    synchronized void lockAndWait()
    {
        while (m_Locked)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is set again and the method returns without the lock, so the
                // caller must not release it.
                Thread.currentThread().interrupt();
                return;
            }
        }
        m_Locked = true;
    }

    synchronized void release()
    {
        m_Locked = false;
        notifyAll();
    }
}
