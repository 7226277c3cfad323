/*
 * Session action used by NewNotificationsThread: for each session a service hands it, it calls the
 * session's notification check with the thread's refresh rate. Any failure is caught and logged
 * with its stack trace, so it does not leave execute.
 */
package net.rim.protocol.im.threads;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.SessionAction;
import net.rim.shared.service.log.LogService;

/**
 * Invokes checkNewNotifications on each session.
 */
class NotificationCheckTask implements SessionAction {
      /**
       * Stored but not read by execute, which takes the refresh rate from the static field
       * instead.
       */
      final NewNotificationsThread manager;
      NotificationCheckTask(NewNotificationsThread manager) {
          this.manager = manager;
      }
      @Override
      public void execute(ImServiceSession session) {
          try {
              session.checkNewNotifications(NewNotificationsThread.refreshRate);
          } catch (Throwable throwable) {
              Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, throwable);
          }
      }
  }
