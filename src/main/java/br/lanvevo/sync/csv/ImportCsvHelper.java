package br.lanvevo.sync.csv;

import br.lanvevo.db.Entity;

import java.io.File;
import java.util.Map;

/**
 * ImportCsvService calls getSdcardFile, then getUrlDownload, downloads into that file, and clears
 * the table only if the file then exists.
 */
public interface ImportCsvHelper<T extends Entity> {

	/**
	 * Implementar se for importar um CSV para seu Banco de dados local.
	 */
	public File getSdcardFile() throws Exception;
	
	/**
	 * Download da URL, para criar o arquivo temporario do sdcard, que sera passado para o metodo 'getSdcardFile()'
	 */
	public String getUrlDownload();
	
	/**
	 * Clear o banco de dados local antes de importar o CSV.
	 * 
	 * @throws Exception
	 */
	public void clearDBBeforeImport(Map<String, Object> params) throws Exception;

	/**
	 * Retorna a class que implementa a entidade que será preenchida com os dados do CSV. Na tabela exite no banco de dados.
	 */
	Class<T> getDomainClass(); 
}
