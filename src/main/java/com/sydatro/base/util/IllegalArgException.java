package com.sydatro.base.util;

import java.rmi.RemoteException;

/**
 * Thrown when an illegal argument is supplied to a DateUtil method. 
 */
public class IllegalArgException extends RemoteException
{
    /**
     * RemoteException is checked, so callers must catch or declare this.
     */
    public IllegalArgException(String msg)
    {
        super(msg);
    }
        
    public IllegalArgException()
    {
        super();
    }   
}
