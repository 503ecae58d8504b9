package com.ibm.sklm.im.prereq;

import com.ibm.sklm.common.installer.SKLMLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one process stream on its own thread. The caller starts it and, to get the full text,
 * joins it before calling getStreamContent().
 */
public class ProcessStreamReader extends Thread
{

	// --- Instance Members ----------------------------------------------------

	/**
	 * Input stream to read
	 */
	private InputStream is;
	/**
	 * The Text read from process stream in case 'saveContent' true
	 */
	private StringBuffer streamContent;
	/**
	 * If true, content of stream is stored in instance variable 'streamContent'
	 */
	private boolean saveContent;

	// --- Logging ---------------------------------------------------------
	private static final String PLUGIN_ID = "com.ibm.sklm.im.prereq"; //$NON-NLS-1$
	private static SKLMLogger logger = SKLMLogger.getLogger();
	private static final String CLASS_NAME = ProcessStreamReader.class.getSimpleName();

	// --- Constructors --------------------------------------------------------

	public ProcessStreamReader(InputStream is, boolean saveContent)
	{
		logger.log(PLUGIN_ID, this.getClass().getName(), "ProcessStreamReader(InputStream,boolean)", "entry");
		this.is = is;
		this.saveContent = saveContent;
		this.streamContent = new StringBuffer();
		logger.log(PLUGIN_ID, this.getClass().getName(), "ProcessStreamReader(InputStream,boolean)", "exit");
	}

	// --- Methods -------------------------------------------------------------

	/**
	 * Returns the text read from the process stream in case savecontent is true
	 * 
	 * @return Content of process stream, or an empty string if content is not saved
	 */
	public String getStreamContent()
	{
		logger.log(PLUGIN_ID, this.getClass().getName(), "getStreamContent()", "entry");
		if (this.saveContent)
		{
			logger.log(PLUGIN_ID, this.getClass().getName(), "getStreamContent()", "savecontent is true");
			logger.log(PLUGIN_ID, this.getClass().getName(), "getStreamContent()", "exit");
			// Before run() has finished, this returns only the lines read so far.
			return this.streamContent.toString();
		}
		logger.log(PLUGIN_ID, this.getClass().getName(), "getStreamContent()",
				"savecontent is false, returning <empty string>");
		logger.log(PLUGIN_ID, this.getClass().getName(), "getStreamContent()", "exit");
		return ""; //$NON-NLS-1$
	}

	@Override
	/**
	 * Perform the reading of the data from a process's input-stream.
	 * If 'saveContent' is true, data will be saved in the instance member 'streamContent'
	 * Retrieve this data using getStreamContent()
	 */
	public void run()
	{
		logger.log(PLUGIN_ID, this.getClass().getName(), "run()", "entry");

		try
		{

			// Decodes with the platform default charset.
			InputStreamReader inputStreamReader = new InputStreamReader(this.is);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String sLine = null;

			logger.log(PLUGIN_ID, this.getClass().getName(), "run()", "reading content.");
			// The stream is read to its end even when nothing is kept, because a child process can
			// block once its output pipe fills and nobody reads it.
			if (this.saveContent)
			{
				while ((sLine = bufferedReader.readLine()) != null)
				{
					// readLine drops the line terminator, so here every line, the last one
					// included, ends in a single "\n", and "\r\n" comes back as "\n".
					this.streamContent.append(sLine).append("\n");
				}
			}
			else
			{
				// If we are not interested in Content, still line is to be read but not stored
				while ((sLine = bufferedReader.readLine()) != null)
				{
				}
			}
			bufferedReader.close();
		}
		catch (IOException e)
		{
			logger.log(PLUGIN_ID, this.getClass().getName(), "run()", "IOExceotion : ", e);
			e.printStackTrace();
		}
	}
}
