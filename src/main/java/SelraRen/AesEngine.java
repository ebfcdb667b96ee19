package SelraRen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The engine behind braravik.Aes: its properties, and encrypt, decrypt and reset on AesAlgorithm.
 *
 * Properties, each with a setter named after it as the component calls it (setCipherMode(int) and
 * so on): CipherMode (0 CBC, 1 ECB, 2 OFB, 3 CFB), InputFile, InputMessage, IV, Key, KeyPassword,
 * OutputFile, Overwrite, PaddingMode (0 PKCS#7, 1 none), UseHex; and OutputMessage, read with
 * getOutputMessage(). Setting KeyPassword makes Key and IV from it: the SHA-512
 * of its UTF-8 bytes gives the 32-byte key (first half) and the 16-byte IV (the next 16 bytes).
 * Input comes from InputFile when it is set, else from InputMessage; output goes to OutputFile
 * when it is set, else to OutputMessage. With UseHex, encrypt writes the ciphertext as hex text
 * and decrypt reads hex text.
 */
public class AesEngine
{
	/** Error codes of the exceptions (EngineException) the engine throws. */
	static final int ERR_INVALID_VALUE = 101;
	static final int ERR_NO_KEY = 102;
	static final int ERR_FILE = 103;
	static final int ERR_CRYPTO = 104;
	static final int ERR_HEX = 105;

	private static final int CHUNK = 65536;

	/** Set by the component while it gives the properties their initial values. */
	public boolean initializing = false;

	private final AesEvents events;
	private final Object owner;

	/** Whether the component's creating thread had a Looper; the engine works on the caller's thread either way. */
	private boolean looper = false;

	private int cipherMode = 0;
	private String inputFile = "";
	private byte[] inputMessage = new byte[0];
	private byte[] iv = new byte[0];
	private byte[] key = new byte[0];
	private String keyPassword = "";
	private String outputFile = "";
	private boolean overwrite = false;
	private int paddingMode = 0;
	private boolean useHex = false;
	private byte[] outputMessage = new byte[0];

	/** An error a listener threw from an event; the running operation stops with it. */
	private EngineException listenerError = null;

	public AesEngine(AesEvents events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setHasLooper(boolean hasLooper)
	{
		looper = hasLooper;
	}

	/** CipherMode: 0 CBC, 1 ECB, 2 OFB, 3 CFB. */
	public void setCipherMode(int mode)
	{
		if(mode < 0 || mode > 3)
			throw new EngineException(ERR_INVALID_VALUE, "Invalid value for CipherMode: " + mode + ".");
		cipherMode = mode;
	}

	/** InputFile. */
	public void setInputFile(String file)
	{
		inputFile = file != null ? file : "";
	}

	/** InputMessage. */
	public void setInputMessage(byte[] message)
	{
		inputMessage = message != null ? message : new byte[0];
	}

	/** IV. */
	public void setIV(byte[] value)
	{
		iv = value != null ? value.clone() : new byte[0];
	}

	/** Key. */
	public void setKey(byte[] value)
	{
		key = value != null ? value.clone() : new byte[0];
	}

	/** KeyPassword: a password that is not empty sets Key and IV. */
	public void setKeyPassword(String password)
	{
		keyPassword = password != null ? password : "";
		if(keyPassword.length() == 0)
			return;

		byte[] hash;
		try
		{
			hash = new Sha512Hash().computeHash(keyPassword.getBytes(StandardCharsets.UTF_8));
		}
		catch(CryptoException e)
		{
			throw new EngineException(e, ERR_CRYPTO, e.getMessage());
		}
		key = new byte[32];
		iv = new byte[16];
		System.arraycopy(hash, 0, key, 0, 32);
		System.arraycopy(hash, 32, iv, 0, 16);
	}

	/** OutputFile. */
	public void setOutputFile(String file)
	{
		outputFile = file != null ? file : "";
	}

	/** Overwrite: whether an existing OutputFile may be replaced. */
	public void setOverwrite(boolean value)
	{
		overwrite = value;
	}

	/** PaddingMode: 0 PKCS#7, 1 none. */
	public void setPaddingMode(int mode)
	{
		if(mode < 0 || mode > 1)
			throw new EngineException(ERR_INVALID_VALUE, "Invalid value for PaddingMode: " + mode + ".");
		paddingMode = mode;
	}

	/** UseHex. */
	public void setUseHex(boolean value)
	{
		useHex = value;
	}

	/** OutputMessage. */
	public byte[] getOutputMessage()
	{
		return outputMessage;
	}

	/** Takes an error a listener threw; the running operation stops with it. */
	public void reportListenerError(EngineException error)
	{
		listenerError = error;
	}

	/** Encrypt. */
	public void encrypt()
	{
		run(true);
	}

	/** Decrypt. */
	public void decrypt()
	{
		run(false);
	}

	/** Reset: every property back to its initial value. */
	public void reset()
	{
		cipherMode = 0;
		inputFile = "";
		inputMessage = new byte[0];
		iv = new byte[0];
		key = new byte[0];
		keyPassword = "";
		outputFile = "";
		overwrite = false;
		paddingMode = 0;
		useHex = false;
		outputMessage = new byte[0];
		listenerError = null;
	}

	/** Dispose: drops the key material and the data. */
	public void dispose()
	{
		java.util.Arrays.fill(key, (byte) 0);
		java.util.Arrays.fill(iv, (byte) 0);
		reset();
	}

	private void run(boolean encrypt)
	{
		listenerError = null;
		outputMessage = new byte[0];

		byte[] input = readInput();
		if(!encrypt && useHex)
			input = fromHex(input);

		if(key.length == 0)
			throw new EngineException(ERR_NO_KEY, "No key specified: set KeyPassword or Key.");

		byte[] ivUsed = iv.length != 0 ? iv : new byte[16];
		ByteArrayOutputStream result = new ByteArrayOutputStream(input.length + 32);
		int total = input.length;

		try
		{
			AesAlgorithm algorithm = new AesAlgorithm();
			algorithm.mode = cipherMode + 1;
			algorithm.padding = paddingMode == 0 ? 1 : 0;
			algorithm.setKey(key);
			algorithm.setIV(ivUsed);

			CryptoTransform transform = encrypt
				? algorithm.createEncryptor(algorithm.key, algorithm.iv)
				: algorithm.createDecryptor(algorithm.key, algorithm.iv);

			// Every whole block but the last goes through transform; the last one, or the partial
			// rest, goes to transformFinal, which pads or strips the padding.
			int body = total == 0 ? 0 : ((total - 1) / 16) * 16;
			byte[] buffer = new byte[CHUNK];
			progress(0, total);
			for(int offset = 0; offset < body; )
			{
				int length = Math.min(CHUNK, body - offset);
				int done = transform.transform(input, offset, length, buffer, 0);
				result.write(buffer, 0, done);
				offset += done;
				progress(offset, total);
			}
			byte[] last = transform.transformFinal(input, body, total - body);
			result.write(last, 0, last.length);
		}
		catch(EngineException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new EngineException(e, ERR_CRYPTO, (encrypt ? "Encryption failed: " : "Decryption failed: ") + e.getMessage());
		}

		byte[] output = result.toByteArray();
		if(encrypt && useHex)
			output = toHex(output);
		writeOutput(output);
		progress(total, total);
	}

	private void progress(long processed, long total)
	{
		int percent = total == 0 ? 100 : (int) (processed * 100 / total);
		events.fireProgress(processed, percent);
		if(listenerError != null)
		{
			EngineException error = listenerError;
			listenerError = null;
			throw error;
		}
	}

	private byte[] readInput()
	{
		if(inputFile.length() == 0)
			return inputMessage;
		try
		{
			return Files.readAllBytes(new File(inputFile).toPath());
		}
		catch(IOException e)
		{
			throw new EngineException(e, ERR_FILE, "Cannot read InputFile " + inputFile + ": " + e.getMessage());
		}
	}

	private void writeOutput(byte[] output)
	{
		if(outputFile.length() == 0)
		{
			outputMessage = output;
			return;
		}
		File file = new File(outputFile);
		if(file.exists() && !overwrite)
			throw new EngineException(ERR_FILE, "OutputFile " + outputFile + " already exists and Overwrite is false.");
		try
		{
			OutputStream out = new FileOutputStream(file);
			try
			{
				out.write(output);
			}
			finally
			{
				out.close();
			}
		}
		catch(IOException e)
		{
			throw new EngineException(e, ERR_FILE, "Cannot write OutputFile " + outputFile + ": " + e.getMessage());
		}
	}

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private static byte[] toHex(byte[] data)
	{
		byte[] text = new byte[data.length * 2];
		for(int i = 0; i < data.length; i++)
		{
			text[2 * i] = (byte) HEX[(data[i] >> 4) & 0x0F];
			text[2 * i + 1] = (byte) HEX[data[i] & 0x0F];
		}
		return text;
	}

	private static byte[] fromHex(byte[] text)
	{
		if(text.length % 2 != 0)
			throw new EngineException(ERR_HEX, "Invalid hex input: odd number of digits.");
		byte[] data = new byte[text.length / 2];
		for(int i = 0; i < data.length; i++)
		{
			int high = Character.digit(text[2 * i], 16);
			int low = Character.digit(text[2 * i + 1], 16);
			if(high < 0 || low < 0)
				throw new EngineException(ERR_HEX, "Invalid hex input: not a hex digit.");
			data[i] = (byte) (high << 4 | low);
		}
		return data;
	}
}
