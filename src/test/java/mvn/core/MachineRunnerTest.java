/*
 * Drives MachineRunner end to end: console swaps System.in, out and err for byte streams, feeds a
 * command script and returns everything printed. disp.lst, load.abs and dump.abs are written in
 * the working directory under those exact names, and apaga deletes them after each test. The tests
 * check help and invalid commands, devices set up from disp.lst, loading and showing memory, the l
 * and d commands, runs that use keyboard input and continue after HM, tracing, and attaching and
 * detaching devices.
 */
package mvn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import mvn.Machine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MachineRunnerTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @After
    public void apaga() {
        new File("disp.lst").delete();
        new File("load.abs").delete();
        new File("dump.abs").delete();
    }

    private String grava(File arquivo, String conteudo) throws IOException {
        FileWriter writer = new FileWriter(arquivo);
        writer.write(conteudo);
        writer.close();
        return arquivo.getAbsolutePath();
    }

    /** Executa o console com os comandos dados e retorna o que ele imprime. */
    private String console(String comandos) {
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        try {
            // The whole script is in System.in before run starts; since leLinha stops at each
            // newline, a running program's keyboard reads take the following lines.
            System.setIn(new ByteArrayInputStream(comandos.getBytes()));
            System.setOut(new PrintStream(saida, true));
            // Anything written to System.err lands in the same captured text.
            System.setErr(System.out);
            new MachineRunner(new Machine()).run();
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return saida.toString();
    }

    @Test
    public void ajudaComandoInvalidoESaida() {
        // q ends the run, so the v after it never prints the register header, and "m 100" is
        // invalid because m needs two arguments.
        String saida = console("h\nzz\nm 100\nq\nv\n");
        assertTrue(saida.contains("m <inicio> <fim>"));
        assertTrue(saida.contains("Comando invalido: zz (h lista os comandos)"));
        assertTrue(saida.contains("Comando invalido: m 100 (h lista os comandos)"));
        assertFalse(saida.contains("IC   IR"));
        // Input with no trailing newline still runs as a command, then end of input stops the loop
        // after the last prompt.
        assertTrue(console("h").endsWith("termina\n> "));
    }

    @Test
    public void iniciaComDispLst() throws IOException {
        String dados = grava(pasta.newFile("dados.bin"), "");
        // The FileDevice line registers type 2 unit 5 in mode b, listed as "l/e"; the third line's
        // type x is not a number, so it is reported and MonitorDevice never appears.
        grava(new File("disp.lst"), "; tipo unidade classe argumentos\n"
            + "2 5 mvn.io.FileDevice " + dados + " b\nx 0 mvn.io.MonitorDevice\n");
        String saida = console("i\ns\n");
        assertTrue(saida.startsWith("Inicializacao padrao de dispositivos baseada em arquivo: disp.lst"));
        assertTrue(saida.contains("Erro na linha 3 argumento 1, e esperado numero."));
        assertTrue(saida.contains(" 2     5    FileDevice (l/e - " + dados + ")"));
        assertFalse(saida.contains("MonitorDevice"));
    }

    @Test
    public void carregaEMostraMemoria() throws IOException {
        String prog = grava(pasta.newFile("prog.abs"), "0100 3041\n0110 e100\n");
        // The range covers 18 bytes: one full row at 0100, unloaded cells printed as 00, then the
        // row at 0110.
        String saida = console("p " + prog + "\nm 0100 0111\np nada.abs\n");
        assertTrue(saida.contains("0100: 30 41 00 00 00 00 00 00 00 00 00 00 00 00 00 00\n0110: e1 00\n"));
        assertTrue(saida.contains("Erro: Erro ao abrir arquivo: nada.abs"));
    }

    @Test
    public void carregaLoadEDump() throws IOException {
        assertTrue(console("l\n").contains("Erro: Erro ao abrir arquivo: load.abs"));
        grava(new File("load.abs"), "0000 3011\n0002 c000\n");
        grava(new File("dump.abs"), "0010 3022\n0012 c000\n0000 0010\n");
        // l runs LV 011 and HM. d then loads dump.abs, whose last line writes 0010 at address
        // 0000. The test expects an all-zero register row from v even though the run left 0011 in
        // AC.
        String saida = console("l\nr\nd\nm 0010 0013\nv\n");
        assertTrue(saida.contains("0010: 30 22 c0 00"));
        assertTrue(saida.contains("0000 0000 0000 0000 0000 0000 0000 0000"));
        // In a fresh console, JP 010 at 0000 reaches LV 022, and HM c000 leaves IC 0000, IR c000
        // and AC 0022.
        assertTrue(console("d\nr\nv\n").contains("0000 c000 0022"));
    }

    @Test
    public void executaComTecladoMonitorEContinuacao() throws IOException {
        String prog = grava(pasta.newFile("prog.abs"), "0100 d000\n0102 e100\n0104 c200\n"
            + "0200 4204\n0202 c000\n0204 0001\n0300 7302\n");
        // GD takes "Hi" as two bytes and PD prints them right after the prompt; the newline left
        // behind is read as an empty command. The bare r continues at 0200, adding 1 to 4869 to
        // give 486a. r 0300 divides by the word at 0302, which was never loaded and is zero.
        String saida = console("p " + prog + "\nr 0100\nHi\nr\nv\nr 0300\n");
        assertTrue(saida.contains("> Hi\n"));
        assertTrue(saida.contains("0000 c000 486a"));
        assertTrue(saida.contains("Erro: / by zero"));
    }

    @Test
    public void executaComRastreio() throws IOException {
        String prog = grava(pasta.newFile("prog.abs"), "0100 3041\n0102 c000\n");
        String saida = console("p " + prog + "\nt 0100\n");
        // The first row comes from loadProgram in debug mode, with only IC set. After LV 041, MAR
        // and MBR hold the fetch. HM c000 leaves OI and IC at 0.
        assertTrue(saida.contains(" IC   IR   AC  MAR  MBR   OP   RA   OI\n"
            + "==== ==== ==== ==== ==== ==== ==== ====\n"
            + "0100 0000 0000 0000 0000 0000 0000 0000\n"
            + "0102 3041 0041 0100 3041 0003 0000 0041\n"
            + "0000 c000 0041 0102 c000 000c 0000 0000\n"));
    }

    @Test
    public void anexaListaEDesanexaDispositivos() throws IOException {
        String arquivo = new File(pasta.getRoot(), "saida.bin").getAbsolutePath();
        // The second x 2 0 finds nothing to detach, and type 16 is rejected. Splitting on the list
        // header gives the text before the first list plus the two listings.
        String saida = console("a 2 0 " + arquivo + " e\ns\nx 2 0\ns\nx 2 0\na 16 0 f e\n");
        String[] listas = saida.split("Tipo   UC   Dispositivo");
        assertEquals(3, listas.length);
        assertTrue(listas[1].contains(" 2     0    FileDevice (e - " + arquivo + ")"));
        assertFalse(listas[2].contains("FileDevice"));
        assertTrue(saida.contains("Erro: Dispositivo nao encontrado. Tipo: 2 Unidade Logica: 0"));
        assertTrue(saida.contains("Erro: Tipo de dispositivo invalido [0; 16]"));
    }
}
