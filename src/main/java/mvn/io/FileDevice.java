/*
 * Treats a disk file as a byte device that is read or written one byte per call, with the access
 * mode fixed at construction from a single character. Each stream is opened on its first use and
 * kept in a field, so later calls continue from where the last one stopped. A missing file reads
 * as byte 0, and a missing file is created on the first write. File system failures reach the
 * caller as DeviceException.
 */
package mvn.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import mvn.Device;
import mvn.core.DeviceException;

/**
 * Implementa um dispositivo virtual - arquivo <br>
 * Os dados sao lidos e gravados no arquivo byte a byte.
 */
public final class FileDevice implements Device {
    /**
     * Holds READ, WRITE or READ_WRITE, or -1 for an unrecognised mode character; -1 makes both
     * read and write throw.
     */
    private int mode;

    /**
     * Indexed by mode in toString, with the last entry used for -1, so the order must match the
     * mode constants.
     */
    private final String[] labels = { "l" , // read
            "e" , // write
            "l/e" , // read/write
            "desconhecido" };

    private File file;

    /**
     * Null until the first write opens it.
     */
    private FileOutputStream output;

    /**
     * Null until the first read of an existing file opens it.
     */
    private FileInputStream input;

    /** Device modes: */
    public static final int READ = 0;

    public static final int WRITE = 1;

    public static final int READ_WRITE = 2;

    /**
     * @param fileName -
     *            nome do arquivo associado ao device (se nao existe, e criado
     *            na primeira escrita)
     * @param mode -
     *            'l', 'e' ou 'b'
     */
    public FileDevice(String fileName, char mode) {
        // For example, 'b' gives READ_WRITE and 'x' gives -1.
        switch (mode) {
        case 'l':
            this.mode = READ;
            break;
        case 'e':
            this.mode = WRITE;
            break;
        case 'b':
            this.mode = READ_WRITE;
            break;
        default:
            this.mode = -1;
        }

        this.file = new File(fileName);

        this.output = null;
        this.input = null;
    }

    /**
     * @see mvn.Device#write(mvn.Byte)
     */
    public final void write(mvn.Byte toWrite) throws DeviceException {
        if (this.mode == WRITE || this.mode == READ_WRITE) {

            try {
                if (this.output == null) {
                    if (this.file.exists() == false) {
                        this.file.createNewFile();
                    } else if (this.file.canWrite() == false) {
                        throw new DeviceException(
                                "Disco nao pode ser escrito. Arquivo: "
                                        + this.file.getName());
                    }
                    // Opening without append mode truncates an existing file, so only the first
                    // write of this device's life starts the file over; later writes extend the
                    // same stream.
                    this.output = new FileOutputStream(this.file);
                }
                // FileOutputStream.write keeps only the low 8 bits, so 0x1FF is written as 0xFF.
                this.output.write(toWrite.toInt());
                // Flushing each byte puts it in the file at once, even though the stream is never
                // closed here.
                this.output.flush();

            } catch (IOException e) {
                throw new DeviceException(e);
            }

        } else {
            throw new DeviceException(
                    "Disco em modo de operacao que nao permite escrita. Arquivo: "
                            + this.file.getName());
        }
    }

    /**
     * @see mvn.Device#read()
     */
    public final mvn.Byte read() throws DeviceException {
        if (this.mode == READ || this.mode == READ_WRITE) {

            try {
                if (this.input == null) {
                    // No stream is opened in this case, so each read repeats the check until the
                    // file exists.
                    if (this.file.exists() == false)
                        return new mvn.Byte(0);
                    if (this.file.canRead() == false) {
                        throw new DeviceException(
                                "Arquivo nao pode ser lido. Arquivo: "
                                        + this.file.getName());
                    }
                    this.input = new FileInputStream(this.file);
                }
                int data;
                // The stream gives 0 to 255 per byte, and -1 at end of file, which is passed on as
                // Byte(-1).
                if ((data = this.input.read()) == -1)
                    return new mvn.Byte(-1);
                else
                    return new mvn.Byte(data);

            } catch (DeviceException e) {
                // Rethrown as is, so the message from the unreadable-file check is not replaced.
                throw e;
            } catch (NumberFormatException e) {
                throw new DeviceException(
                        "Erro ao ler do disco. Dado em formato incorreto");
            } catch (IOException e) {
                throw new DeviceException(
                        "Erro ao ler do disco. Arquivo: " + this.file.getName());
            }

        } else
            throw new DeviceException(
                    "Disco em modo de operacao que nao permite leitura. Arquivo: "
                            + this.file.getName());
    }

    /**
     * Destructor - close files
     */
    protected final void finalize() throws Throwable {
        // Runs only if the garbage collector finalizes the object, so the streams otherwise stay
        // open.
        if (this.input != null)
            this.input.close();
        if (this.output != null)
            this.output.close();

        super.finalize();
    }

    /** Returns file name and device mode */
    public final String toString() {
        StringBuffer toBuild = new StringBuffer();
        toBuild.append(" (");
        // Mode 2 gives " (l/e - " followed by the absolute path and ")".
        toBuild.append(((this.mode == -1) ? this.labels[this.labels.length - 1]
                : this.labels[this.mode]));
        toBuild.append(" - ");
        toBuild.append(this.file.getAbsolutePath());
        toBuild.append(")");

        return toBuild.toString();
    }

}
