/*
 * Runs small programs on a Machine and checks memory words and registers afterwards. Each program
 * is written as .abs text in a temporary folder, loaded, started at 0100 with the registers
 * cleared, and stepped until HM. palavra reads a word back as four hex digits, high byte first.
 * The tests cover 16-bit arithmetic, conditional jumps, SC/RS calls, the state HM leaves,
 * keyboard, monitor and file devices, and a load file with a bad line.
 */
package mvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import mvn.core.DeviceException;
import mvn.io.FileDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MachineTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private Machine machine;

    @Before
    public void inicia() throws Exception {
        machine = new Machine();
        machine.reset();
    }

    private String grava(String nome, String conteudo) throws IOException {
        File arquivo = new File(pasta.getRoot(), nome);
        FileWriter writer = new FileWriter(arquivo);
        writer.write(conteudo);
        writer.close();
        return arquivo.getPath();
    }

    /** Carrega o programa e o executa a partir de 0100 ate HM. */
    private void executa(String programa) throws Exception {
        machine.loadFile(grava("prog.abs", programa));
        machine.loadProgram("100", false, true);
        int passos = 0;
        // The 1000-step cap turns a program that never reaches HM into a failed test instead of a
        // hang.
        while (machine.step(false)) {
            assertTrue("programa sem fim", ++passos < 1000);
        }
    }

    private String palavra(int endereco) {
        return machine.readMemory(endereco >> 8, endereco & 0xff)
            + machine.readMemory(endereco >> 8, (endereco + 1) & 0xff);
    }

    @Test
    public void aritmeticaComEstouroDe16Bits() throws Exception {
        // LD 7fff plus 1 stores 8000. LV 5 minus 7 stores fffe, and that -2 times 3 stores fffa.
        // -6 divided by 4 stores ffff, because Java integer division truncates toward zero, giving
        // -1.
        executa("0100 8200\n0102 4202\n0104 9300\n" // 7fff + 1
            + "0106 3005\n0108 5204\n010a 9302\n" // 5 - 7
            + "010c 6206\n010e 9304\n" // -2 * 3
            + "0110 7208\n0112 9306\n0114 c000\n" // -6 / 4
            + "0200 7fff\n0202 0001\n0204 0007\n0206 0003\n0208 0004\n");
        assertEquals("8000", palavra(0x300));
        assertEquals("fffe", palavra(0x302));
        assertEquals("fffa", palavra(0x304));
        assertEquals("ffff", palavra(0x306));
    }

    @Test
    public void saltosCondicionais() throws Exception {
        // AC = 0: JZ salta e JN nao; AC = -1: JN salta e JZ nao
        executa("0100 3000\n0102 2110\n0104 1108\n0106 c0f0\n"
            + "0108 5200\n010a 110e\n010c 2120\n010e c0f1\n"
            + "0110 c0f2\n0120 9300\n0122 0126\n0124 c0f3\n0126 c0f4\n"
            + "0200 0001\n");
        // Trace: LV 0; JN 110 is not taken and JZ 108 is; subtracting 1 gives -1; JZ 10e is not
        // taken and JN 120 is; MM stores ffff at 0300, and JP 126 reaches HM c0f4. Each wrong
        // branch ends at a different HM, so IC 00f4 proves the path.
        assertEquals("ffff", palavra(0x300));
        assertEquals("00f4", machine.getProgramCounter());
    }

    @Test
    public void subrotinaScRs() throws Exception {
        // SC 200 stores the return address 0102 at 0200 and jumps to 0202; LV 7 sets AC; RS 200
        // jumps to the stored 0102; MM stores 0007 at 0300; HM c104 leaves IC at 0104.
        executa("0100 a200\n0102 9300\n0104 c104\n"
            + "0200 0000\n0202 3007\n0204 b200\n");
        assertEquals("0102", palavra(0x200));
        assertEquals("0007", palavra(0x300));
        assertEquals("0104", machine.getProgramCounter());
    }

    @Test
    public void hmParaComIcNoOperando() throws Exception {
        machine.loadFile(grava("hm.abs", "0100 c345\n"));
        machine.loadProgram("100", false, true);
        // HM returns false on its first step and sets IC to its operand.
        assertFalse(machine.step(false));
        assertEquals("0345", machine.getProgramCounter());
        // The order is IC IR AC MAR MBR OP RA OI. MAR still holds the fetch address 0100, OP is c
        // and OI is 345.
        assertTrue(machine.dumpRegisters().endsWith("0345 c345 0000 0100 c345 000c 0000 0345"));
    }

    @Test
    public void tecladoEMonitor() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        try {
            // GD d000 reads these two bytes as the high and low bytes of AC, and PD e100 writes
            // them back in the same order.
            System.setIn(new ByteArrayInputStream("Ok".getBytes()));
            System.setOut(new PrintStream(saida));
            executa("0100 d000\n0102 e100\n0104 c000\n");
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertEquals("Ok", saida.toString());
    }

    @Test
    public void dispositivoArquivo() throws Exception {
        String entrada = grava("entrada.bin", "xy");
        String saida = new File(pasta.getRoot(), "saida.bin").getPath();
        // GD d201 reads type 2 unit 1 and PD e300 writes type 3 unit 0, so both input bytes reach
        // the output file in order.
        machine.attachDevice(2, 1, new FileDevice(entrada, 'l'));
        machine.attachDevice(3, 0, new FileDevice(saida, 'e'));
        executa("0100 d201\n0102 e300\n0104 c000\n");
        assertEquals("xy", new String(Files.readAllBytes(new File(saida).toPath())));
        // Attaching type 2 unit 1 again in mode e makes the next GD throw a DeviceException out of
        // step.
        machine.attachDevice(2, 1, new FileDevice(entrada, 'e'));
        try {
            executa("0100 d201\n");
            fail();
        } catch (DeviceException ex) {
            assertTrue(ex.getMessage().startsWith("Disco em modo de operacao que nao permite leitura"));
        }
    }

    @Test
    public void linhaMalFormadaParaACarga() throws Exception {
        // The first line is only a comment and the second is empty, so both are skipped. The third
        // line loads, and the fourth has a bad word, so loading stops there and the fifth is never
        // stored.
        String arquivo = grava("ruim.abs", "; inicio\n\n0100 1234 ; ok\n0102 xyz\n0104 5678\n");
        try {
            machine.loadFile(arquivo);
            fail();
        } catch (Exception ex) {
            // Checking the type inside the catch turns any other exception into an assertion
            // failure.
            assertTrue(ex instanceof DeviceException);
            assertTrue(ex.getMessage().contains(arquivo + " linha 4"));
        }
        assertEquals("1234", palavra(0x100));
        assertEquals("0000", palavra(0x104));
    }
}
