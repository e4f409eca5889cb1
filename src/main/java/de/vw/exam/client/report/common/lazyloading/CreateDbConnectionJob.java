package de.vw.exam.client.report.common.lazyloading;

import de.vw.exam.client.utilities.hibernate.Translated;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.types.BooleanByRef;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Job for creating the database connection for a Report Project.
 */
public class CreateDbConnectionJob extends Job {

    /**
     * The project for which the connection shall be opened.
     */
    protected final IProject project;
    /**
     * The working thread that actually opens the project database connection.
     */
    private Thread thread;

    /**
     * Constructor.
     * 
     * @param project Project for which the connection shall be created.
     */
    public CreateDbConnectionJob(IProject project) {
        super("Create database connection for project '" + project.getName() + "'");
        this.project = project;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            // The connection is opened on a separate thread so that this job can keep polling for
            // cancellation while the opening call blocks.
            thread = new OpenDbConnectionThread(monitor);
            thread.start();

            // wait for the thread to end
            while (true) {
                try {
                    // Polls once per second. An interrupt of the job thread is only printed, and
                    // polling goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // check if thread ended by itself
                if (!thread.isAlive()) {
                    // The worker also ends here after a failure, because OpenDbConnectionThread
                    // logs the failure itself.
                    return Status.OK_STATUS;
                }

                // check if canceled
                if (monitor.isCanceled()) {
                    // wait 2 sec. before checking again
                    try {
                        // Cancellation escalates: wait 2 seconds, then interrupt and wait 2 more
                        // seconds, then ask the user whether to kill the worker.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // check again if thread ended by itself
                    if (!thread.isAlive()) {
                        return Status.CANCEL_STATUS;
                    }

                    // interrupt thread
                    thread.interrupt();

                    // wait 2 sec. to interrupt to take effect
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // again check if thread ended by itself
                    if (!thread.isAlive()) {
                        return Status.CANCEL_STATUS;
                    }

                    // additionally ask if thread should be stopped
                    final Display display = PlatformUI.getWorkbench().getDisplay();
                    final BooleanByRef stop = new BooleanByRef(false);
                    // The dialog must run on the UI thread; syncExec blocks this job until the
                    // user answers.
                    display.syncExec(new Runnable() {
                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        public void run() {
                            String msg = "The Job does not respond to the cancel request.\n"
                                    + "You can choose to forcefully kill it. This may result\n"
                                    + "in unpredictable side effects. It is recommended to close\n"
                                    + "the blocking Report Project and restart EXAM.\n" + "Do you want to kill the Job?";
                            stop.set(MessageDialog.openQuestion(display.getActiveShell(), "Job is not responding", msg));
                        }
                    });

                    // if thread should be stopped, kill it and finish job
                    if (stop.toBoolean()) {
                        // The worker is killed only with the user's consent. Otherwise the cancel
                        // flag is cleared and polling resumes, so a later cancel starts the
                        // escalation again.
                        thread.stop();
                        return Status.CANCEL_STATUS;
                    }
                    // reset cancel state
                    monitor.setCanceled(false);
                }
            }
        } finally {
            // Ends the monitor on every exit path; the worker thread also calls done on the same
            // monitor.
            monitor.done();
        }
    }

    /**
     * The working thread opening a project database connection.
     */
    class OpenDbConnectionThread extends Thread {
        /**
         * Progress monitor for interaction with job.
         */
        private final IProgressMonitor monitor;

        /**
         * Constructor.
         * 
         * @param monitor Progress monitor for interaction with job.
         */
        public OpenDbConnectionThread(IProgressMonitor monitor) {
            this.monitor = monitor;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            Throwable ex = null;

            try {
                // Catching Throwable means every failure, including the ThreadDeath raised by a
                // kill, is logged rather than escaping the thread.
                ReportDbConnection.createDbConnection(project);
            } catch (Throwable t) {
                ex = t;
            } finally {
                monitor.done();
            }

            if (ex != null) {
                String msg = Translated.jobErrorInitializingProjectDbConnection;
                msg = MessageFormat.format(msg, project.getName());
                Log.logger(this).error(msg, ex);
            }
        }
    }
}
